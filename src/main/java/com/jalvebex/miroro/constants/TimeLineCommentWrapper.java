package com.jalvebex.miroro.constants;

import com.jalvebex.miroro.data.Rank;

import java.util.List;

public class TimeLineCommentWrapper implements java.io.Serializable {
    public List<Rank> mTimeLineComments;
    public String count;
}
