// Stand-in for Yandex AppMetrica's com.yandex.metrica.profile.Attribute (makes user profile
// attributes), with the custom string attribute the app uses.
package com.yandex.metrica.profile;

public abstract class Attribute {
    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }
}
