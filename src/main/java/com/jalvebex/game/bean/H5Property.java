package com.jalvebex.game.bean;

public class H5Property {
}
