package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class DanmuDecoration implements java.io.Serializable {
    public ArrayList<Object> templates;
    public String style;
}
