package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class GeneralGift implements java.io.Serializable {
    public boolean mSelectFlag;
    public String mIcon;
    public String mCornerImage;
    public String mName;
    public int mPoint;
    public int mCount;
    public String mId;
    public String mType;
    public String mExpiredTimeDesc;
    public ArrayList<Object> mTagLists;
    public String mDesc;
}
