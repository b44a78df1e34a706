package com.jalvebex.miroro.data;

import com.jalvebex.miroro.widget.autotext.AutoTextLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Like count string, caption defaulting to empty, and non-null lists of Ranking items, text layout
 * segments and Fans tags.
 */
public class Gallery2 {
    public String likeCount;
    public String caption = "";
    public List<Ranking> items = new ArrayList<>();
    public List<AutoTextLayout.Segment> segments = new ArrayList<>();
    public List<Fans> tags = new ArrayList<>();
}
