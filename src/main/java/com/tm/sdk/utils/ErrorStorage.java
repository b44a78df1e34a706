/*
 * Counts errors per (ErrorType, errno) pair in a flat int table and hands them out as Error
 * records. incrementCounter packs a six-bit type ordinal and an eight-bit errno into one index,
 * which gives 64 × 256 = 16384 slots. collectCounters first passes a second table of the same
 * shape to the native updateNativeCounters. It then unpacks every nonzero slot of both tables into
 * one list, native table first, and clears the Java table. Counts from the two tables are not
 * merged, so one pair can appear twice in the list.
 */
package com.tm.sdk.utils;

import java.util.ArrayList;
import java.util.List;

public class ErrorStorage
{
  private static final int ERROR_TYPE_BITS = 6;
  private static final int ERRNO_CODE_BITS = 8;
  private static final int[] counters = new int[16384];
  private static final int[] nativeCounters;
  private static final ErrorType[] ERROR_TYPE_VALUES = ErrorType.values();

  public static void addSample(ErrorType type, byte[] message)
  {
  }

  private static void addCounters(List<Error> ret, int[] counters)
  {
    for (int i = 0; i < counters.length; i++)
      if (counters[i] != 0)
      {
        // The high bits give the ordinal and the low eight bits the errno. For example, index 517
        // yields ordinal 2 (TUN_UNKNOWN_PACKET) and errno 5.
        ErrorType errtype = ERROR_TYPE_VALUES[(i >> ERRNO_CODE_BITS)];
        int errcode = i & (1 << ERRNO_CODE_BITS) - 1;
        // Error is an inner, non-static class, so each record needs a throwaway ErrorStorage
        // instance to be created.
        ret.add(new ErrorStorage().new Error(errtype, errcode, counters[i]));
      }
  }

  public static List<Error> collectCounters()
  {
    List ret = new ArrayList();
    // Called before nativeCounters is read; the array itself is handed to native code.
    updateNativeCounters(nativeCounters);
    addCounters(ret, nativeCounters);
    addCounters(ret, counters);
    // Only the Java table is reset here; nativeCounters is not cleared.
    clearCounters();
    return ret;
  }

  private static void clearCounters()
  {
    for (int i = 0; i < counters.length; i++)
      counters[i] = 0;
  }

  /**
   * Counts the type under errno 0.
   */
  public static int incrementCounter(ErrorType errtype)
  {
    return incrementCounter(errtype, 0);
  }

  /**
   * Masks the ordinal to six bits and errcode to eight bits. Errcodes above 255 therefore wrap
   * (261 counts as 5, -1 as 255), and the enum must keep at most 64 constants or types will
   * collide. For TUN_UNKNOWN_PACKET (ordinal 2) with errcode 5, the index is 2 << 8 | 5 = 517. The
   * postfix increment means the count from before this call is returned.
   */
  public static int incrementCounter(ErrorType errtype, int errcode)
  {
    int idx = (errtype.ordinal() & (1 << ERROR_TYPE_BITS) - 1) << ERRNO_CODE_BITS | errcode & (1 << ERRNO_CODE_BITS) - 1;
    return counters[idx]++;
  }

  private static native void updateNativeCounters(int[] paramArrayOfInt);

  static
  {
    nativeCounters = new int[16384];
  }

  /**
   * One nonzero counter slot: the error type, its errno and its count.
   */
  public class Error
  {
    public ErrorStorage.ErrorType errorType;
    public int errorNo;
    public int count;

    public Error(ErrorStorage.ErrorType errorType, int errorNo, int count)
    {
      this.errorType = errorType;
      this.errorNo = errorNo;
      this.count = count;
    }
  }

  /**
   * Ordinals feed the six-bit type field of the counter index, so order matters: reordering or
   * inserting constants changes which slot each type maps to.
   */
  public static enum ErrorType
  {
    EMPTY_ID,

    TUN_PASS_UDP_TO_CONTROL,

    TUN_UNKNOWN_PACKET,

    TUN_SOCKET_FAILED,

    TUN_CONNECT_FAILED,

    TUN_UNKNOWN_TCP_PACKET,

    TUN_WRITE_FAILED,

    TUN_WRITE_UNCOMPLETE,

    TUN_SELECT_FAILED,

    TUN_READ_FAILED,

    UDP_SOCKET_FAILED,

    UDP_BIND_FAILED,

    UDP_CACHE_ENTRY_ALLOC_FAILED,

    UDP_PROTECT_FAILED,

    UDP_REMOTE_RECV_FAILED,

    UDP_REMOTE_BUILD_UDP_FAILED,

    UDP_CTRL_RECV_FAILED,

    UDP_CTRL_RECV_UNKNOWN,

    UDP_INVALID_SOCK_DETECTED,

    UDP_INVALID_LENGTH_PACKET,

    UDP_SENDTO_FAILED,

    UDP_WRITE_TO_TUN_FAILED,

    UDP_WRITE_TO_TUN_UNCOMPLETE,

    UDP_SELECT_FAILED,

    TCP_SERVER_CRITICAL_EXCEPTION,

    TCP_SERVER_BIND_FAILED,

    TCP_SERVER_ACCEPT_UNEXPECTED_CLOSE,

    TCP_SERVER_ACCEPT_FAILED,

    TCP_SERVER_SESSION_START_FAILED,

    TCP_SERVER_SOCKET_CLOSE_FAILED,

    TCP_SERVER_REOPEN,

    TCP_SERVER_TOO_MANY_EXCEPTIONS,

    TCP_SESSION_SOCKET_CLOSE_FAILED,

    TCP_SESSION_TERMINATE_FAILED,

    TCP_SESSION_PROTECT_FAILED,

    TCP_SESSION_REMOTE_CONNECT_FAILED,

    TCP_SESSION_REMOTE_CONNECT_EXCEPTION,

    TCP_SESSION_IDLE_TIMEOUT,

    TCP_SESSION_PUMP_EXCEPTION,

    TCP_SESSION_TOO_MANY_EMPTY_WRITES,

    WATCHDOG_THREAD_CHECK_FAILED,

    WATCHDOG_THREAD_JOIN_FAILED,

    WATCHDOG_MAX_ERRORS_EXCEEDED,

    WATCHDOG_CRITICAL_EXCEPTION,

    WATCHDOG_START_FAILED,

    WATCHDOG_CLOSE_FAILED,

    APP_IDENTIFIER_UNKNOWN_PORT,

    HTTP_HANDLER_OUTPUT_OVERFLOW,

    HTTP_HANDLER_ALREADY_PROXIED,

    INVALID_PACKET,

    MAX_ERROR_TYPE;
  }
}
