package com.jalvebex.miroro.constants;

public class MicStatus implements java.io.Serializable {
    public String micRoomId;
    public String onlineCount;
    public String capacity;
    public boolean micCanApply;
    public int micGameActionType;
}
