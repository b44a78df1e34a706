package com.jalvebex.miroro.data;

/**
 * Plain holder for a success flag, an int code, a message string and a data string.
 */
public class ApiResult {
    public boolean success;
    public int code;
    public String message;
    public String data;
}
