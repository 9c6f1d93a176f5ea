// Stand-in for Yandex AppMetrica's com.yandex.metrica.profile.UserProfile (a set of user
// attribute updates sent with YandexMetrica.reportUserProfile); it keeps the updates in order.
package com.yandex.metrica.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserProfile {
    private final List<UserProfileUpdate> updates;

    private UserProfile(List<UserProfileUpdate> updates) {
        this.updates = Collections.unmodifiableList(new ArrayList<>(updates));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<UserProfileUpdate> getUserProfileUpdates() {
        return updates;
    }

    public static class Builder {
        private final List<UserProfileUpdate> updates = new ArrayList<>();

        Builder() {
        }

        public Builder apply(UserProfileUpdate update) {
            updates.add(update);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(updates);
        }
    }
}
