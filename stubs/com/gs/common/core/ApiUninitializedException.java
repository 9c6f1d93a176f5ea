// Stand-in for the Grandstream phone SDK's com.gs.common.core.ApiUninitializedException: thrown when
// an API is used before an ApiClient listing it was built.
package com.gs.common.core;

public class ApiUninitializedException extends Exception {
  public ApiUninitializedException(String apiName) {
    super(apiName + " is not initialized: build an ApiClient that adds it first");
  }
}
