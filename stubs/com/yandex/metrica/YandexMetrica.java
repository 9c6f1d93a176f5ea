// Stand-in for Yandex AppMetrica's com.yandex.metrica.YandexMetrica (an analytics service the app
// reports to). Nothing is sent anywhere: it keeps the activations, the current user profile id,
// the reported user profiles, the activities seen by activity auto-tracking and, through the
// reporters (IReporter, one per API key), the reported events, where a test can read them.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.yandex.metrica.profile.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {
    private static final List<YandexMetricaConfig> activations = new ArrayList<>();
    private static final Map<String, IReporter> reporters = new HashMap<>();
    private static final List<ReportedProfile> reportedProfiles = new ArrayList<>();
    private static final List<String> trackedActivities = new ArrayList<>();
    private static Application trackedApplication;
    private static String userProfileID;

    private YandexMetrica() {
    }

    public static synchronized void activate(Context context, YandexMetricaConfig config) {
        activations.add(config);
    }

    /**
     * Records each activity resumed in the application from now on; a second call for the same
     * application changes nothing.
     */
    public static synchronized void enableActivityAutoTracking(Application application) {
        if (trackedApplication == application) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (YandexMetrica.class) {
                    trackedActivities.add(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized IReporter getReporter(Context context, String apiKey) {
        IReporter reporter = reporters.get(apiKey);
        if (reporter == null) {
            reporter = new IReporter(apiKey);
            reporters.put(apiKey, reporter);
        }
        return reporter;
    }

    public static synchronized void setUserProfileID(String profileID) {
        userProfileID = profileID;
    }

    public static synchronized void reportUserProfile(UserProfile profile) {
        reportedProfiles.add(new ReportedProfile(userProfileID, profile));
    }

    public static synchronized List<YandexMetricaConfig> getActivations() {
        return activations;
    }

    public static synchronized String getUserProfileID() {
        return userProfileID;
    }

    public static synchronized List<ReportedProfile> getReportedProfiles() {
        return reportedProfiles;
    }

    public static synchronized List<String> getTrackedActivities() {
        return trackedActivities;
    }

    public static class ReportedProfile {
        public final String profileID;
        public final UserProfile profile;

        ReportedProfile(String profileID, UserProfile profile) {
            this.profileID = profileID;
            this.profile = profile;
        }
    }
}
