package com.jalvebex.miroro.database;

/** Base of the cache tables (home lives, search history): a table manager with no table of its own. */
public abstract class CacheDao extends DBManager_Base {
}
