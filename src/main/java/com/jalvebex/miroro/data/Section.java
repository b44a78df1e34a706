package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Title defaulting to empty plus non-null lists of Group entries and banners.
 */
public class Section {
    public List<Group> entries = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public String title = "";
}
