package com.jalvebex.game.bean;

public class GameBean {
}
