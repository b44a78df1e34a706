package com.jalvebex.miroro.util;

public class ItemViewHolder {
}
