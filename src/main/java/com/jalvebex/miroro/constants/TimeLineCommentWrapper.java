package com.jalvebex.miroro.constants;

public class TimeLineCommentWrapper implements java.io.Serializable {
    public String mTimeLineComments;
    public String count;
    public String commentPermissionType;
    public String timeLine;
}
