/*
 * Keeps, for one widget instance, a JSON map from intercom id to a selected flag in private
 * SharedPreferences under a key built from the widget id. getIntercomContainers builds the
 * candidate list from the intercoms in SharedPrefs, drops those that the app-wide widget settings
 * hide, and marks every candidate unselected. mergeIntercomsWithSettings then copies this widget's
 * saved flags onto matching candidates. getSelectedIntercoms chains the two and keeps only
 * selected entries. saveItems writes the map back, replacing the whole previous entry.
 */
package com.sollazo.widgets.intercomUnlock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollazo.dto.Intercom;
import com.sollazo.utils.SharedPrefs;
import com.sollazo.widgets.intercomUnlock.dto.IntercomContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntercomRepository {
    private final Context mContext;
    private final int mAppWidgetId;

    public static final String TAG = "IntercomRepository";
    private static final String PREFS_NAME = "com.sollazo.widgets.intercomUnlock.IntercomWidgetWithSettings";
    /**
     * The stored key is this prefix plus the widget id, so widget 42 reads and writes
     * "appwidget_42".
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";

    public IntercomRepository(Context context, int appWidgetId) {
        this.mContext = context;
        this.mAppWidgetId = appWidgetId;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null both when nothing is saved and when the stored JSON fails to parse, so callers
     * cannot tell the two cases apart.
     */
    private Map<String, Boolean> getIntercomPreferences() {
        SharedPreferences prefs = getPreferences();
        String json = prefs.getString(PREF_PREFIX_KEY + mAppWidgetId, null);
        if(json == null) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
            // Map<String, Boolean> with Boolean values.
            Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh map from the given list, so intercoms missing from the list lose their saved
     * flag. Containers without an id are skipped because findIntercom could never match them. With
     * duplicate ids, the last container wins.
     */
    public void saveItems(List<IntercomContainer> items) {
        Map<String, Boolean> map = new HashMap<>();
        for(IntercomContainer intercomContainer : items) {
            if(intercomContainer.mIntercom.getId() == null) {
                continue;
            }
            map.put(intercomContainer.mIntercom.getId(), intercomContainer.mSelected);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PREF_PREFIX_KEY + mAppWidgetId, new Gson().toJson(map));
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    public Boolean isSettingsExists() {
        return getIntercomPreferences() != null;
    }

    /**
     * Every container starts with selected set to false, so only a later merge can select
     * anything.
     */
    public List<IntercomContainer> getIntercomContainers() {
        List<Intercom> intercoms = SharedPrefs.getIntercoms(mContext);
        List<IntercomContainer> result = new ArrayList<>();
        Map<String, Boolean> intercomSaveSettings = SharedPrefs.getWidgetSettings(mContext);
        for(Intercom i : intercoms) {
            if(isShowIntercomInWidgets(i, intercomSaveSettings)) {
                result.add(new IntercomContainer(i, false));
            }
        }
        return result;
    }

    /**
     * An intercom that has no entry in the app-wide settings is shown by default. An intercom with
     * an entry follows the stored flag.
     */
    private Boolean isShowIntercomInWidgets(Intercom intercom, Map<String, Boolean> intercomSaveSettings) {
        if(intercomSaveSettings.containsKey(intercom.getId())) {
            return intercomSaveSettings.get(intercom.getId());
        }
        return true;
    }

    /**
     * Because candidates start unselected, an intercom is returned only when this widget's saved
     * map marks it true. With no saved settings, the result is empty.
     */
    public List<Intercom> getSelectedIntercoms() {
        List<Intercom> selected = new ArrayList<>();
        List<IntercomContainer> intercomContainers = getIntercomContainers();
        mergeIntercomsWithSettings(intercomContainers);
        for(IntercomContainer container : intercomContainers) {
            if(container.mSelected) {
                selected.add(container.mIntercom);
            }
        }
        return selected;
    }

    /**
     * Changes the given containers in place. Saved ids with no matching container are ignored, and
     * containers without a saved entry keep their current flag.
     */
    public void mergeIntercomsWithSettings(List<IntercomContainer> intercomContainers) {
        Map<String, Boolean> intercomSettings = getIntercomPreferences();
        if(intercomSettings != null) {
            for(Map.Entry<String, Boolean> entry : intercomSettings.entrySet()) {
                IntercomContainer intercomContainer = findIntercom(intercomContainers, entry.getKey());
                if(intercomContainer != null) {
                    intercomContainer.mSelected = entry.getValue();
                }
            }
        }
    }

    /**
     * Linear search that returns the first match. Calling equals on the search id means a
     * container whose intercom id is null never matches.
     */
    private IntercomContainer findIntercom(List<IntercomContainer> intercomContainers, String id) {
        for(IntercomContainer i : intercomContainers) {
            if(id.equals(i.mIntercom.getId())) {
                return i;
            }
        }
        return null;
    }

}
