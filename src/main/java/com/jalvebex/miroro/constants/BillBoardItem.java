package com.jalvebex.miroro.constants;

public class BillBoardItem implements java.io.Serializable {
    public String nickname;
    public String gender;
    public String uid;
    public String avatar;
    public String contribution;
    public String rankIconUrl;
    public String id;
}
