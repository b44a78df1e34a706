/*
 * Opens one shared database file lazily through a double-checked singleton. open builds the
 * helper, a writable database, the DaoMaster and a session in that order, because each step needs
 * the one before it. close shuts the database and clears the singleton, so the next getInstance
 * opens a fresh connection.
 */
package com.jalvebex.miroro.down.database;

import android.database.sqlite.SQLiteDatabase;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.down.database.gen.DaoMaster;
import com.jalvebex.miroro.down.database.gen.DaoSession;

public class DownloadDatabase {

  private final String dbName = "newdown.db";

  private DaoMaster.DevOpenHelper helper;

  private DaoMaster daoMaster;

  private DaoSession daoSession;

  private SQLiteDatabase database;

  /**
   * volatile makes sure a thread that skips the lock sees a fully built instance, not one whose
   * constructor is still running.
   */
  public volatile static DownloadDatabase instance = null;

  private DownloadDatabase() {
    open();
  }

  public static DownloadDatabase getInstance() {

    if (instance == null) {
      synchronized (DownloadDatabase.class) {
        if (instance == null) {
          instance = new DownloadDatabase();
        }
      }
    }

    return instance;
  }

  public void open() {
    helper = new DaoMaster.DevOpenHelper(KasConfigManager.application, dbName);
    database = helper.getWritableDatabase();
    daoMaster = new DaoMaster(database);
    daoSession = daoMaster.newSession();
  }

  public void close() {
    if (database != null) {
      database.close();
    }

    // Clearing the singleton, not just the fields, is what forces the next getInstance to run open
    // again instead of handing out a closed session.
    instance = null;
    daoMaster = null;
    daoSession = null;
  }

  public DaoSession getDaoSession() {
    return daoSession;
  }

}
