// Stand-in for the Grandstream phone SDK's com.gs.common.client.ApiClient: the connection to the
// phone's services, built with the names of the APIs the app uses. It keeps the context and the
// API names; the APIs check here that they were added.
package com.gs.common.client;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class ApiClient {
  public static final Builder builder = new Builder();

  private static ApiClient current;

  private final Context context;
  private final Set<String> apis;

  private ApiClient(Context context, Set<String> apis) {
    this.context = context;
    this.apis = apis;
  }

  /** The client built last, or null before any build. */
  public static ApiClient getCurrent() {
    return current;
  }

  public Context getContext() {
    return context;
  }

  public Set<String> getApis() {
    return apis;
  }

  public boolean hasApi(String name) {
    return apis.contains(name);
  }

  public static class Builder {
    private Context context;
    private final Set<String> apis = new LinkedHashSet<>();

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder addApi(String name) {
      apis.add(name);
      return this;
    }

    public ApiClient build() {
      current = new ApiClient(context, new LinkedHashSet<>(apis));
      return current;
    }
  }
}
