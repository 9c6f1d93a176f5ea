/*
 * Applies server data messages to locally stored state. handle() takes the JSON "payload" string
 * out of the flat string map, maps the remaining keys onto a DataMessage through a Gson round
 * trip, and parses the payload on its own into DataMessagePayload. The alias selects either device
 * attach/detach, which edits the intercom list saved in SharedPrefs, or billing events, which set
 * or clear the company-blocked flag. A separate check on the action field clears account settings
 * when the user is deleted. Each state change is followed by a widget refresh, and device changes
 * also refresh shortcuts.
 */
package com.sollazo.service.notification.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.sollazo.dto.DataMessage;
import com.sollazo.dto.DataMessagePayload;
import com.sollazo.dto.Intercom;
import com.sollazo.utils.MtsShortcutManager;
import com.sollazo.utils.SharedPrefs;
import com.sollazo.widgets.intercomUnlock.IntercomWidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataMessageHandler {
    private static final String TAG = "DataMessageHandler";

    /**
     * The alias values are matched in the switch in handle(), while ACTION_USER_DELETED is
     * compared against the action field instead.
     */
    private static final String ATTACH_DEVICE = "user.device.attach";
    private static final String DETACH_DEVICE = "user.device.detach";
    private static final String ACTION_USER_DELETED = "user.deleted";

    private static final String BILLING_STARTED = "billing.started";
    private static final String BILLING_FINISHED = "billing.finished";
    private static final String BILLING_BLOCKED = "billing.blocked";
    private static final String BILLING_UNBLOCKED = "billing.unblocked";

    /**
     * This is the caller's map and is not copied here, so handle() removing "payload" changes it
     * for the caller too.
     */
    Map<String, String> mData;
    Context mContext;

    public DataMessageHandler(Map<String, String> data, Context context) {
        mData = data;
        mContext = context;
    }

    public void handle() {
        Gson gson = new Gson();
        // The payload is pulled out first so that only the flat keys are serialized into
        // DataMessage, and its JSON string is parsed separately below.
        String payloadStr = mData.get("payload");
        mData.remove("payload");
        // Serializing the map to JSON and reading it back lets Gson fill DataMessage fields whose
        // names match the map keys.
        String data = gson.toJson(mData);
        DataMessage dataMessage = gson.fromJson(data, DataMessage.class);
        // A null or empty payload leaves the DataMessage payload unset, and the attach/detach
        // handlers then return without changes.
        if (payloadStr != null && !"".equals(payloadStr)) {
            DataMessagePayload dataMessagePayload = gson.fromJson(payloadStr, DataMessagePayload.class);
            dataMessage.setPayload(dataMessagePayload);
        }

        // Finished and blocked mark the company blocked, while started and unblocked clear it; any
        // alias not listed matches no case and only the action check below applies.
        switch (dataMessage.getAlias()) {
            case ATTACH_DEVICE:
                handleAttachDevice(dataMessage);
                MtsShortcutManager.INSTANCE.updateShortcuts(mContext);
                IntercomWidgetManager.updateWidgets(mContext);
                break;
            case DETACH_DEVICE:
                handleDeviceDetach(dataMessage);
                MtsShortcutManager.INSTANCE.updateShortcuts(mContext);
                IntercomWidgetManager.updateWidgets(mContext);
                break;
            case BILLING_FINISHED:
            case BILLING_BLOCKED:
                SharedPrefs.setCompanyIsBlocked(mContext, true);
                IntercomWidgetManager.updateWidgets(mContext);
                break;
            case BILLING_STARTED:
            case BILLING_UNBLOCKED:
                SharedPrefs.setCompanyIsBlocked(mContext, false);
                IntercomWidgetManager.updateWidgets(mContext);
                break;
        }

        // This check is independent of the alias switch, so one message can both match an alias
        // and clear the account.
        if (ACTION_USER_DELETED.equals(dataMessage.getAction())) {
            SharedPrefs.setAccountSettings(mContext, null);
            IntercomWidgetManager.updateWidgets(mContext);
        }
    }

    /**
     * Adds an intercom only when its id is not already stored. With stored [A, B], attaching id B
     * returns without saving, while attaching id C saves [A, B, C], with C named by the payload's
     * deviceName.
     */
    private void handleAttachDevice(DataMessage dataMessage) {
        DataMessagePayload payload = dataMessage.getPayload();
        if (payload == null) {
            return;
        }
        String intercomId = payload.getIntercomId();
        if (intercomId == null || "".equals(intercomId)) {
            return;
        }

        List<Intercom> intercoms = SharedPrefs.getIntercoms(mContext);
        for (Intercom intercom : intercoms) {
            if (intercom.getId().equals(payload.getIntercomId())) {
                return;
            }
        }
        Intercom intercom = new Intercom();
        intercom.setId(payload.getIntercomId());
        intercom.setName(payload.getDeviceName());
        intercoms.add(intercom);
        Gson gson = new Gson();
        String update = gson.toJson(intercoms);
        SharedPrefs.saveIntercoms(mContext, update);
    }

    /**
     * Rebuilds the list without the matching id and writes it only when something was removed.
     * With [A, B, C], detaching B saves [A, C], while detaching D saves nothing.
     */
    private void handleDeviceDetach(DataMessage dataMessage) {
        DataMessagePayload payload = dataMessage.getPayload();
        if (payload == null) {
            return;
        }
        String intercomId = payload.getIntercomId();
        if (intercomId == null || "".equals(intercomId)) {
            return;
        }

        List<Intercom> intercoms = SharedPrefs.getIntercoms(mContext);
        List<Intercom> updatedIntercoms = new ArrayList<>();
        for (Intercom intercom : intercoms) {
            if (!intercom.getId().equals(intercomId)) {
                updatedIntercoms.add(intercom);
            }
        }

        if (updatedIntercoms.size() != intercoms.size()) {
            Gson gson = new Gson();
            String update = gson.toJson(updatedIntercoms);
            SharedPrefs.saveIntercoms(mContext, update);
            // handle() refreshes widgets again after this method returns, so after a removal the
            // refresh runs twice.
            IntercomWidgetManager.updateWidgets(mContext);
        }
    }
}
