package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class DynamicsReward implements java.io.Serializable {
    public ArrayList<Object> mTipList;
}
