/*
 * Reads and writes download rows for the rest of the package, reaching the table through the
 * DownloadDatabase singleton on every call. Queries first clear the session cache and then select
 * through the generated DAO. Status, progress and delete changes go straight to SQL, which the
 * session cache does not see. insert2 assigns the integer key itself from the current maximum,
 * under a class-wide lock.
 */
package com.jalvebex.miroro.down.database;

import com.jalvebex.miroro.down.bean.DownloadNode;
import com.jalvebex.miroro.down.database.gen.DownloadNodeDao;

import android.database.Cursor;

import java.util.List;

import tv.miroro.zues.utils.Logger;

public class DownloadNodeStore {

  private final String logTag = "DownloadDbImpl";

  /**
   * Only keeps the DAO fetched last; every method fetches it again through obtainDao.
   */
  private DownloadNodeDao nodeDao;

  public DownloadNodeStore() {

  }

  /**
   * Goes back through getInstance each time, so a call made after DownloadDatabase.close opens the
   * database again rather than using a closed session.
   */
  private DownloadNodeDao obtainDao() {
    nodeDao = DownloadDatabase.getInstance().getDaoSession().getDownloadNodeDao();
    return nodeDao;
  }

  /**
   * Does not open anything; it empties the greenDAO session cache so the next query loads rows
   * from the table, picking up changes that the raw SQL updates made behind the cache.
   */
  private void openIfNeeded() {
    DownloadDatabase.getInstance().getDaoSession().clear();
  }

  /** Removes every download row. */
  public void deleteAll() {
    obtainDao().deleteAll();
  }

  /**
   * Counts rows whose status is not 8, 9 or 10, the same set that listActive returns and pauseAll
   * changes.
   */
  public int countActive() {

    openIfNeeded();

    return obtainDao().countRaw("where MI_STATUS <> ? and MI_STATUS <> ? and MI_STATUS <> ? ",
        String.valueOf(8),
        String.valueOf(9),
        String.valueOf(10));
  }

  public List<DownloadNode> listActive() {
    openIfNeeded();

    return obtainDao().queryRaw("where MI_STATUS <> ? and MI_STATUS <> ? and MI_STATUS <> ? ",
        String.valueOf(8),
        String.valueOf(9),
        String.valueOf(10));
  }

  /**
   * Returns only rows with status 3; DownloadNotifier builds its progress notifications from this
   * list.
   */
  public List<DownloadNode> listDownloading() {

    openIfNeeded();

    return obtainDao().queryRaw("where MI_STATUS == ?",
        String.valueOf(3));
  }

  public List<DownloadNode> listAll() {
    openIfNeeded();
    return obtainDao().loadAll();
  }

  /**
   * Returns null when no row matches, and only the first row when several share the task id.
   */
  public DownloadNode findByTaskId(String taskId) {
    openIfNeeded();

    DownloadNode node = null;

    List<DownloadNode> temp = obtainDao().queryRaw("where M_TASK_ID == ?", taskId);
    if (temp != null && !temp.isEmpty()) {
      node = temp.get(0);
    }

    return node;
  }

  /** The row stored under the downloader's id (the ID column), or null. */
  public DownloadNode findById(String id) {
    openIfNeeded();
    List<DownloadNode> temp = obtainDao().queryRaw("where " + DownloadNodeDao.Properties.Id.columnName + " == ?", id);
    return temp == null || temp.isEmpty() ? null : temp.get(0);
  }

  /**
   * Looks up by the integer key that insert2 assigns; showCompleteNotification uses it with a
   * notification id.
   */
  public DownloadNode findByMiId(int id) {
    openIfNeeded();

    DownloadNode node = null;

    List<DownloadNode> temp = obtainDao().queryRaw("where MI_ID == ?", String.valueOf(id));
    if (temp != null && !temp.isEmpty()) {
      node = temp.get(0);
    }

    return node;
  }

  /**
   * miId is one more than the largest stored miId, or 1 for an empty table. Returns the insert result as an int, or
   * -1 if the insert throws.
   */
  public int insert2(DownloadNode node) {
    int insertID = -1;
    Logger.log(logTag, "insertNode = " + node.toString());
    // Computing the key and inserting under one lock keeps two inserts made through this class
    // from both reading the same maximum and storing the same miId.
    synchronized (DownloadNodeStore.class) {
      node.setMiId(nextMiId());
      try {
        insertID = (int) obtainDao().insert(node);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return insertID;
  }

  /**
   * Runs select max(MI_ID) directly on the database; with a stored maximum of 5 it returns 6. The
   * cursor is closed in finally, so an exception from moveToFirst or getInt still releases it.
   */
  private int nextMiId() {
    Cursor cursor = DownloadDatabase.getInstance().getDaoSession().getDatabase()
        .rawQuery("select max(MI_ID) from " + obtainDao().getTablename(), null);
    try {
      return cursor.moveToFirst() ? cursor.getInt(0) + 1 : 1;
    } finally {
      cursor.close();
    }
  }

  /**
   * Deletes by the node's id column, not by miId, so every row sharing that id is removed.
   */
  public void remove(DownloadNode node) {
    String sql = "delete from " + obtainDao().getTablename() + " where " + DownloadNodeDao.Properties.Id.columnName + " = ?";
    Logger.log(logTag, "remove , sql =  " + sql);
    DownloadDatabase.getInstance().getDaoSession().getDatabase().execSQL(sql, new Object[]{node.getId()});
  }

  /**
   * The status is written into the SQL as a number while the id is bound as a parameter; every row
   * with that id is changed.
   */
  public void updateStatusById(String id, int status) {
    String sql = "update " + obtainDao().getTablename() + " set " + DownloadNodeDao.Properties.Status.columnName + " = " + status
        + " where " + DownloadNodeDao.Properties.Id.columnName + " = ?";

    Logger.log(logTag, "updateStatus , sql =  " + sql);

    DownloadDatabase.getInstance().getDaoSession().getDatabase().execSQL(sql, new Object[]{id});
  }

  /**
   * Writes status 7 into every row outside 8, 9 and 10 in one statement, leaving those three
   * values as they are.
   */
  public void pauseAll() {
    String sql = "update " + obtainDao().getTablename() + " set " + DownloadNodeDao.Properties.Status.columnName + " = 7"
        + " where " + DownloadNodeDao.Properties.Status.columnName + " <> 8"
        + " and " + DownloadNodeDao.Properties.Status.columnName + " <> 9"
        + " and " + DownloadNodeDao.Properties.Status.columnName + " <> 10";

    Logger.log(logTag, "updateStatusToPause , sql =  " + sql);
    DownloadDatabase.getInstance().getDaoSession().getDatabase().execSQL(sql);
  }

  /**
   * Changes the status of every row with the given task id, with the task id bound as a parameter.
   */
  public void updateStatusByTaskId(String taskId, int status) {

    String sql = "update " + obtainDao().getTablename() + " set " + DownloadNodeDao.Properties.Status.columnName + " = " + status
        + " where " + DownloadNodeDao.Properties.TaskId.columnName + " = ?";

    Logger.log(logTag, "updateStatus , sql =  " + sql);

    DownloadDatabase.getInstance().getDaoSession().getDatabase().execSQL(sql, new Object[]{taskId});
  }

  /**
   * Writes status, progress and total in one statement so a reader never sees one changed without
   * the others.
   */
  public void updateProgress(String id, int status, long progressBytes, long totalBytes) {
    String sql = "update " + obtainDao().getTablename() + " set " + DownloadNodeDao.Properties.Status.columnName + " = " + status
        + ", " + DownloadNodeDao.Properties.ProgressBytes.columnName + " = " + progressBytes
        + ", " + DownloadNodeDao.Properties.TotalBytes.columnName + " = " + totalBytes
        + " where " + DownloadNodeDao.Properties.Id.columnName + " = ?";

    Logger.log(logTag, "updateStatus , sql =  " + sql);

    DownloadDatabase.getInstance().getDaoSession().getDatabase().execSQL(sql, new Object[]{id});

  }

  /**
   * Counts in the database itself, so unlike the reads it needs no cache clearing first.
   */
  public boolean existsByTaskId(String taskId) {
    String sql = "where " + DownloadNodeDao.Properties.TaskId.columnName + " = ?";
    return (obtainDao().countRaw(sql, taskId) > 0);
  }

}
