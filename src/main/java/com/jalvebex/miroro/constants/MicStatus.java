package com.jalvebex.miroro.constants;

public class MicStatus implements java.io.Serializable {
    public String micRoomId;
    public String onlineCount;
    public String capacity;
    public String micCanApply;
    public int micGameActionType;
}
