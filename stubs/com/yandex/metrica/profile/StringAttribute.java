// Stand-in for Yandex AppMetrica's com.yandex.metrica.profile.StringAttribute (a custom string
// user attribute); withValue makes the update that sets it.
package com.yandex.metrica.profile;

public class StringAttribute {
    private final String key;

    StringAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate(key, value);
    }
}
