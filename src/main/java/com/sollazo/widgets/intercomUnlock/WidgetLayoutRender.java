/*
 * Builds the RemoteViews for one intercom widget instance and pushes them through
 * AppWidgetManager. It picks one of four states, checked in order: sign-in required, company
 * blocked, a list of unlock buttons, or an empty list. The list state binds an adapter served by
 * IntercomGridViewService, a settings button and a broadcast template for taps on list items.
 * setActivityClass must be called before the list or empty state is rendered, because their
 * configure intents target mActivityClass. The first value from WidgetSizeProvider, the width,
 * picks compact or full text and layouts against a threshold of 220.
 */
package com.sollazo.widgets.intercomUnlock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.sollazo.R;
import com.sollazo.dto.Intercom;
import com.sollazo.ui.MainActivity;
import com.sollazo.utils.SharedPrefs;
import com.sollazo.utils.WidgetSizeProvider;

import java.util.ArrayList;
import java.util.List;

public class WidgetLayoutRender {

    private static final String TAG = WidgetLayoutRender.class.getSimpleName();
    /**
     * Widths below this value count as narrow. A narrow widget gets the small sign-in layout, the
     * short block text and a hidden app name.
     */
    private static final int MIN_MEDIUM_WIDTH = 220;

    private AppWidgetManager mAppWidgetManager;
    private WidgetSizeProvider mWidgetSizeProvider;
    private Context mContext;
    /**
     * Target of the configure intents. It stays null until setActivityClass is called.
     */
    private Class mActivityClass;

    public WidgetLayoutRender(Context context, AppWidgetManager appWidgetManager) {
        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mWidgetSizeProvider = new WidgetSizeProvider(context);
    }

    public void setActivityClass(Class settingActivityClass) {
        this.mActivityClass = settingActivityClass;
    }

    /**
     * The sign-in check comes first, so a signed-out user sees the sign-in prompt even when the
     * company is blocked.
     */
    public void renderWidget(int appWidgetId) {
        RemoteViews remoteViews;
        if(!isAuth()) {
            remoteViews = renderAuthRequireWidget(mContext, appWidgetId);
        } else if (isCompanyBlock()) {
            remoteViews = renderCompanyBlock(mContext, appWidgetId);
        } else {
            IntercomRepository intercomRepository = new IntercomRepository(mContext, appWidgetId);
            List<Intercom> intercomList = intercomRepository.getSelectedIntercoms();
            // Only intercoms that can be unlocked count. If three are selected but none can
            // unlock, the empty state is shown. The layout chosen later still counts all selected
            // intercoms.
            List<Intercom> unlockedIntercomList = new ArrayList<>();
            for (Intercom intercom : intercomList) {
                if (intercom.getCanUnlock()) {
                    unlockedIntercomList.add(intercom);
                }
            }
            if (unlockedIntercomList.size() > 0) {
                remoteViews = renderIntercomWidget(mContext, appWidgetId);
            } else {
                remoteViews = renderEmptyIntercoms(mContext, appWidgetId);
            }
        }

        // Applied to whichever state was built. INVISIBLE hides the app name but keeps its space
        // in the layout.
        if(getWidgetWidth(appWidgetId) < MIN_MEDIUM_WIDTH) {
            remoteViews.setViewVisibility(R.id.appName, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.appName, View.VISIBLE);
        }
        mAppWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Index 0 of the size array is the width.
     */
    private int getWidgetWidth(int appWidgetId) {
        int[] widgetSize = mWidgetSizeProvider.getWidgetSize(appWidgetId);
        return widgetSize[0];
    }

    private RemoteViews renderEmptyIntercoms(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.intercom_widget_empty);

        // Opens the settings activity with this widget's id, so it edits this widget's selection.
        Intent configIntent = new Intent(context, mActivityClass);
        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Using the widget id as the request code keeps one PendingIntent per widget.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent configPendingIntent = PendingIntent.getActivity(
                context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.widgetContainer, configPendingIntent);

        remoteViews.setTextViewText(R.id.textDescription, context.getString(R.string.widget_empty_list_text));

        return remoteViews;
    }

    private boolean isAuth() {
        return SharedPrefs.getAccountSettings(mContext) != null;
    }

    private RemoteViews renderAuthRequireWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews;
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from the home screen, outside
        // any activity task.
        Intent openMainActivityIntent = new Intent(context, MainActivity.class);
        openMainActivityIntent.setAction(Intent.ACTION_MAIN);
        openMainActivityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        openMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and equal intents mean every widget shares this same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, openMainActivityIntent, 0);
        int[] widgetSize = mWidgetSizeProvider.getWidgetSize(appWidgetId);
        // On a narrow widget the whole container opens the app. On a wide widget only the sign-in
        // button does.
        if(widgetSize[0] < MIN_MEDIUM_WIDTH) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.intercom_widget_auth_require_small);
            remoteViews.setOnClickPendingIntent(R.id.widgetContainer, pendingIntent);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.intercom_widget_auth_require);
            remoteViews.setOnClickPendingIntent(R.id.authBtn, pendingIntent);
        }
        return remoteViews;
    }

    private boolean isCompanyBlock() {
        return SharedPrefs.companyIsBlocked(mContext);
    }

    private RemoteViews renderCompanyBlock(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.intercom_widget_company_blocked);
        // Narrow widgets get the shorter message.
        if(getWidgetWidth(appWidgetId) < MIN_MEDIUM_WIDTH) {
            remoteViews.setTextViewText(R.id.textDescription, context.getString(R.string.widget_company_block_short_text));
        } else {
            remoteViews.setTextViewText(R.id.textDescription, context.getString(R.string.widget_company_blocked_msg));
        }
        Intent openMainActivityIntent = new Intent(context, MainActivity.class);
        openMainActivityIntent.setAction(Intent.ACTION_MAIN);
        openMainActivityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        openMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, openMainActivityIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widgetContainer, pendingIntent);
        return remoteViews;
    }

    private RemoteViews renderIntercomWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutRes(context, appWidgetId));

        Intent intent = new Intent(context, IntercomGridViewService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras but compares data. Putting the intent's own URI into
        // its data makes the intents of different widget ids distinct, so each widget gets its own
        // list adapter instead of a shared one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.buttonsList, intent);

        Intent configIntent = new Intent(context, mActivityClass);
        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The same data trick keeps each widget's configure intent distinct, alongside the request
        // code.
        configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent configPendingIntent = PendingIntent.getActivity(
                context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.settings, configPendingIntent);

        // A template for the list. Each item's fill-in intent is merged into this unlock broadcast
        // when the item is tapped.
        PendingIntent unlockPendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                IntercomWidgetBase.createUnlockIntent(context, appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.buttonsList, unlockPendingIntent);

        return remoteViews;
    }

    /**
     * Reads the selection again to pick a layout by count: 1 gives settings1, 2 gives settings2,
     * and any other count gives settings3. It is only reached when at least one selected intercom
     * can unlock, so the count is at least 1.
     */
    private int getLayoutRes(Context context, int appWidgetId) {
        IntercomRepository intercomRepository = new IntercomRepository(context, appWidgetId);
        List<Intercom> intercoms = intercomRepository.getSelectedIntercoms();
        switch (intercoms.size()) {
            case 1:
                return R.layout.intercom_widget_with_settings1;

            case 2:
                return R.layout.intercom_widget_with_settings2;

            default:
                return R.layout.intercom_widget_with_settings3;
        }
    }
}
