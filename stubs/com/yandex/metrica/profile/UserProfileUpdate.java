// Stand-in for Yandex AppMetrica's com.yandex.metrica.profile.UserProfileUpdate (one change to a
// user attribute): the attribute's key and its new value.
package com.yandex.metrica.profile;

public class UserProfileUpdate {
    private final String key;
    private final Object value;

    UserProfileUpdate(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
