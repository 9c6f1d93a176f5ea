/*
 * Holds one account's login settings (username, password, domain, transport, token, user endpoint
 * and user id) and converts them to and from a JSON string. Setters return the same object so
 * several can be chained, and fromJSON fills a new instance through those setters. toJSONString
 * writes only six keys, leaving userEndpoint out, and fromJSON reads back those same six keys.
 */
package com.sollazo.dto;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class AccountSettings {
    private static final String TAG = AccountSettings.class.getSimpleName();

    private String username;
    private String password;
    private String domain;
    /**
     * Defaults to "UDP", and fromJSON keeps this default when the JSON has no "transport" key.
     */
    private String transport = "UDP";
    private String token;
    private String userEndpoint;
    private String userId;

    public String getUsername() {
        return username;
    }

    public AccountSettings setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public AccountSettings setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public AccountSettings setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getTransport() {
        return transport;
    }

    public String getToken() {
        return token;
    }

    public AccountSettings setToken(String token) {
        this.token = token;
        return this;
    }

    public AccountSettings setTransport(String transport) {
        this.transport = transport;
        return this;
    }

    public String getUserEndpoint() {
        return userEndpoint;
    }

    public AccountSettings setUserEndpoint(String userEndpoint) {
        this.userEndpoint = userEndpoint;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public AccountSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * org.json drops a key whose value is null, so unset fields are left out of the string, and
     * fromJSON then skips them on the way back.
     */
    public String toJSONString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", this.username);
            jsonObj.put("password", this.password);
            jsonObj.put("domain", this.domain);
            jsonObj.put("transport", this.transport);
            jsonObj.put("token", this.token);
            jsonObj.put("userId", this.userId);
        } catch (Exception e) {
            // On failure the keys written before it stay in jsonObj, and that partial object is
            // still returned.
            Log.e(TAG, "error on toJSONString " + e.getMessage());
        }
        return jsonObj.toString();
    }

    /**
     * Missing keys leave the field at its default (null, or "UDP" for transport), and errors are
     * logged rather than thrown. Fields are read in the order domain, username, password,
     * transport, token, userId, so an exception stops at that key. For example,
     * {"domain":"d","username":null,"token":"t"} sets domain, then getAsString on the JSON null
     * throws, so token is never set. Malformed or non-object input returns an empty account.
     */
    public static AccountSettings fromJSON(String jsonStr) {
        AccountSettings account = new AccountSettings();
        try {
            JsonObject jsonObj = JsonParser.parseString(jsonStr).getAsJsonObject();
            if (jsonObj.has("domain")) account.setDomain(jsonObj.get("domain").getAsString());
            if (jsonObj.has("username")) account.setUsername(jsonObj.get("username").getAsString());
            if (jsonObj.has("password")) account.setPassword(jsonObj.get("password").getAsString());
            if (jsonObj.has("transport")) account.setTransport(jsonObj.get("transport").getAsString());
            if (jsonObj.has("token")) account.setToken(jsonObj.get("token").getAsString());
            if (jsonObj.has("userId")) account.setUserId(jsonObj.get("userId").getAsString());
        } catch (Exception err) {
            Log.e(TAG, "accountSettingsFromJson error: " + err.getMessage());
        }
        return account;
    }
}
