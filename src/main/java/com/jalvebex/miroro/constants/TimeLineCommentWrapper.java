package com.jalvebex.miroro.constants;

import java.util.List;

public class TimeLineCommentWrapper implements java.io.Serializable {
    public List<TimeLineComment> mTimeLineComments;
    public String count;
    public String commentPermissionType;
    public String timeLine;
}
