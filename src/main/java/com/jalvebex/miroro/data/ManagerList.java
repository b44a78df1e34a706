package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

public class ManagerList implements java.io.Serializable {
    public boolean isCreator;
    public ArrayList<Object> managers = new ArrayList<>();
}
