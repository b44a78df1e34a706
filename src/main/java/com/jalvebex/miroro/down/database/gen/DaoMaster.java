package com.jalvebex.miroro.down.database.gen;

public class DaoMaster {
}
