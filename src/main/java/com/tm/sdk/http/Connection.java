package com.tm.sdk.http;

import java.net.Socket;

import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Route;

import javax.annotation.Nullable;

/**
 * A connection used for HTTP request/response exchanges.
 */
public interface Connection {
  /** Returns the route used by this connection. */
  Route route();

  /**
   * Returns the socket that this connection uses.
   */
  Socket socket();

  /**
   * Returns the handshake of this connection, or null if there is none.
   */
  @Nullable Handshake handshake();

  /**
   * Returns the protocol used by this connection.
   */
  Protocol protocol();
}
