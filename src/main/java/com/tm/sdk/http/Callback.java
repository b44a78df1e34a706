package com.tm.sdk.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike onFailure, onResponse may throw IOException to its caller.
 */
public interface Callback {

  /**
   * Called when the request could not be executed.
   */
  void onFailure(Call call, IOException e);

  /**
   * Called when the HTTP response was returned by the remote server.
   */
  void onResponse(Call call, Response response) throws IOException;
}
