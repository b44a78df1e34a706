/*
 * Keeps the download list in an SQLite table and turns stored rows into running download tasks.
 * Inserts and deletes go through the app's content resolver, while list reads query the database
 * directly. getNodeAt and getDownloadList leave a cursor open in the shared cursor field, and
 * removeNode looks up its row by position in that cursor, so one of them must run first. The
 * shared lock object guards these methods, but startDownload, restoreTasks and resumeTasks run
 * outside it and call the locked methods.
 */
package com.jalvebex.miroro.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.jalvebex.miroro.KasConfigManager;
import com.jalvebex.miroro.StoragePaths;
import com.jalvebex.miroro.constants.DownloadNode;
import com.jalvebex.miroro.toolkit.download.DownloadManager;
import com.jalvebex.miroro.toolkit.download.DownloadUtils;
import com.jalvebex.miroro.toolkit.download.ITask;
import com.jalvebex.miroro.toolkit.download.TaskManager;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.prefs.PrefsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DBManager_Download extends DBManager_Base
{
	/**
	 * Built lazily on first getInstance call, with no lock around the null check.
	 */
	private static DBManager_Base instance;
	/**
	 * Monitor shared by every locked method so they do not replace or read the shared cursor at
	 * the same time.
	 */
	private static Object lock = new Object();

	public static DBManager_Base getInstance()
	{
		if (instance == null)
		{
			instance = new DBManager_Download();
		}
		return instance;
	}

	protected DBManager_Download()
	{
		dbHelper = new SQLite_Download(KasConfigManager.application);
	}

	private DownloadNode cursorToNode(Cursor cur)
	{
		// Returns null for a null cursor or when any column is missing, so callers skip that row.
		DownloadNode node = null;
		try
		{
			if (cur == null)
			{
				KasLog.info(tag, "exit generateNode because of cur is null");
			}
			else
			{
				DownloadNode filled = new DownloadNode();
				filled.id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
				filled.downloadUri = cur.getString(cur.getColumnIndexOrThrow("download_uri"));
				filled.gameCategory = cur.getString(cur.getColumnIndexOrThrow("game_category"));
				filled.gameId = cur.getString(cur.getColumnIndexOrThrow("game_id"));
				filled.name = cur.getString(cur.getColumnIndexOrThrow("name"));
				filled.size = cur.getString(cur.getColumnIndexOrThrow("size"));
				filled.thumbUri = cur.getString(cur.getColumnIndexOrThrow("thumb_uri"));
				filled.currentBytes = cur.getLong(cur.getColumnIndexOrThrow("current_bytes"));
				filled.totalBytes = cur.getLong(cur.getColumnIndexOrThrow("total_bytes"));
				filled.fileName = cur.getString(cur.getColumnIndexOrThrow("file_name"));
				filled.fullPath = cur.getString(cur.getColumnIndexOrThrow("full_path"));
				filled.speed = cur.getString(cur.getColumnIndexOrThrow("speed"));
				filled.status = cur.getInt(cur.getColumnIndexOrThrow("status"));
				filled.packageName = cur.getString(cur.getColumnIndexOrThrow("packagename"));
				filled.detailUrl = cur.getString(cur.getColumnIndexOrThrow("detail_url"));
				node = filled;
			}
		}
		catch (Exception e)
		{
			KasLog.error(tag, "generateNode e=" + e.toString());
		}
		return node;
	}

	public DownloadNode getNodeAt(int index)
	{
		DownloadNode node = null;
		synchronized (lock)
		{
			// Closes the previous shared cursor before opening a new one. The new cursor stays
			// open for removeNode to use.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Re-queries the whole table on each call with no sort order, so an index refers to
			// the row order of this query.
			cursor = db.query(tableName, null, null, null, null, null, null);
			if (index >= 0 && cursor != null)
			{
				if (cursor.moveToPosition(index))
				{
					node = cursorToNode(cursor);
				}
			}
		}
		return node;
	}

	public ArrayList<DownloadNode> getDownloadList()
	{
		ArrayList<DownloadNode> result = null;
		synchronized (lock)
		{
			KasLog.debug(tag, "getDownloadList");
			// If the base class has not set a table name, "downloads" is used.
			if (KasUtil.isEmpty(tableName))
			{
				tableName = "downloads";
			}
			if (!tableExists(tableName))
			{
				KasLog.error(tag, tableName + "not exist!");
			}
			else
			{
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				cursor = db.query(tableName, null, null, null, null, null, null);
				if (cursor != null && cursor.moveToFirst())
				{
					// The list is created only when the first row exists, so a missing or empty
					// table returns null rather than an empty list.
					result = new ArrayList<>();
					do
					{
						DownloadNode node = cursorToNode(cursor);
						if (node != null)
						{
							result.add(node);
						}
					}
					while (cursor.moveToNext());
				}
			}
		}
		return result;
	}

	/**
	 * 	@ 函数说明：下载记录入库前检查
	 *  @ 参数说明： resetStatus：为false时状态置为190，为true时保留原状态
	 *	@ 返回类型：int
	 */
	public int saveNode(DownloadNode node, boolean resetStatus)
	{
		int id = -1;
		synchronized (lock)
		{
			ContentResolver resolver = KasConfigManager.application.getContentResolver();
			if (node == null)
			{
				return id;
			}
			String str = BaseColumns._ID + " = " + "\"" + String.valueOf(node.id) + "\"";
			String where = "" + str;
			// Checks whether a row with the node's id already exists. If it does, that id is
			// returned and the stored row is left unchanged.
			Cursor cursor = resolver.query(SQLite_Download.DOWNLOADS_URI, new String[]{BaseColumns._ID}, where, null, null);
			boolean exist = false;
			if (cursor != null && cursor.moveToFirst() == true)
			{
				exist = true;
				id = node.id;
			}
			if (cursor != null)
			{
				cursor.close();
			}

			if (exist == false)
			{
				ContentValues values = toContentValues(node, resetStatus);
				Uri inserturi;
				try
				{
					inserturi = resolver.insert(SQLite_Download.DOWNLOADS_URI, values);
					if (inserturi != null)
					{
						// The new row id is read from the second path segment of the inserted URI
						// and written back into node.id.
						id = KasUtil.parseInt(inserturi.getPathSegments().get(1));
						KasLog.info(tag, "insert item to inbox_db, id = " + id);
						node.id = id;
					}
				}
				catch (Exception e)
				{
					KasLog.error(tag, "insert fail " + e.toString());
				}
			}
		}
		return id;
	}

	/**
	 * 	@ 函数说明：Node转换成数据库插入操作的运营对象
	 *  @ 参数说明： resetStatus：为false时状态置为190，为true时保留原状态
	 *	@ 返回类型：ContentValues
	 */
	public static ContentValues toContentValues(DownloadNode node, boolean resetStatus)
	{
		ContentValues values = new ContentValues();
		// Null text fields are left out of the values, so those columns are not set from the node.
		if (node.thumbUri != null)
		{
			values.put("thumb_uri", node.thumbUri);
		}
		if (node.downloadUri != null)
		{
			values.put("download_uri", node.downloadUri);
		}
		if (node.size != null)
		{
			values.put("size", node.size);
		}
		if (node.name != null)
		{
			values.put("name", node.name);
		}
		if (node.gameCategory != null)
		{
			values.put("game_category", node.gameCategory);
		}
		if (node.gameId != null)
		{
			values.put("game_id", node.gameId);
		}
		values.put("total_bytes", node.totalBytes);
		values.put("current_bytes", node.currentBytes);
		if (node.fileName != null)
		{
			values.put("file_name", node.fileName);
		}
		if (node.fullPath != null)
		{
			values.put("full_path", node.fullPath);
		}

		// This changes the node's own status as well as the stored value, so the caller sees 190
		// afterwards.
		if (!resetStatus)
		{
			node.status = 190;
		}
		values.put("status", node.status);
		if (node.packageName != null)
		{
			values.put("packagename", node.packageName);
		}
		if (node.detailUrl != null)
		{
			values.put("detail_url", node.detailUrl);
		}
		return values;
	}

	public int removeNode(int index)
	{
		synchronized (lock)
		{
			ContentResolver resolver = KasConfigManager.application.getContentResolver();
			long rowId = 0;
			// The row is found by position in the shared cursor, which reflects the last getNodeAt
			// or getDownloadList query, not the current table. The method always returns 0.
			if (cursor.moveToPosition(index))
			{
				int columnId = cursor.getColumnIndex(BaseColumns._ID);
				rowId = cursor.getInt(columnId);
			}
			if (rowId > 0)
			{
				resolver.delete(SQLite_Download.DOWNLOADS_URI, BaseColumns._ID + " = " + rowId, null);
				KasLog.info(tag, "removenode index:" + rowId);
			}
		}
		return 0;
	}

	public int countByGameId(String gameId)
	{
		int count = 0;
		synchronized (lock)
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			KasLog.debug(tag, "doubleDownloadCheck gameid=" + gameId);
			String selection = "game_id = ?";
			// Counts the rows for one game. A null gameId becomes the text "null" through
			// String.valueOf.
			Cursor c = db.query("downloads", null, selection, new String[]{String.valueOf(gameId)}, null, null, null);
			if (c != null)
			{
				count = c.getCount();
				c.close();
			}
		}
		return count;
	}

	public int removeNodes(ArrayList<Integer> idList)
	{
		synchronized (lock)
		{
			ContentResolver resolver = KasConfigManager.application.getContentResolver();
			ArrayList<ContentProviderOperation> opList = new ArrayList<>();
			for (int id : idList)
			{
				// Ids of zero or below are skipped. The rest are deleted in one batch under the
				// authority string. Failures are only printed, and 0 is returned in every case.
				if (id > 0)
				{
					ContentProviderOperation op =
							ContentProviderOperation.newDelete(SQLite_Download.DOWNLOADS_URI).withSelection(BaseColumns._ID + " =? ", new String[]{String.valueOf(id)}).build();
					opList.add(op);
				}
			}
			if (resolver != null)
			{
				try
				{
					resolver.applyBatch("chushoudownload", opList);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				catch (OperationApplicationException e)
				{
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	public ITask startDownload(DownloadNode node)
	{
		ITask task = null;
		if (node != null)
		{
			// Saving first gives a new node its database id, which the task is registered under
			// next. It also sets the status to 190.
			this.saveNode(node, false);
			task = DownloadManager.create();
			task.setNode(node);
			TaskManager.getInstance().addTask(String.valueOf(node.id), task);
			TaskManager.getInstance().getTaskId(task);
			KasLog.info(tag, "download " + node.id);
		}
		return task;
	}

	public void restoreTasks()
	{
		// Scans the .index folder in the download directory for files ending in ".kdtask", loads
		// each into a node, and stores it with its saved status. Nodes whose id already has a row
		// are not changed.
		String path = StoragePaths.downloadDir + ".index" + File.separator;
		File file = new File(path);
		boolean exist = false;
		if (file.exists() && file.isDirectory())
		{
			exist = true;
		}
		if (exist)
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				List<String> downList = new ArrayList<>();
				for (int i = 0; i < files.length; i++)
				{
					String fileName = files[i].getName();
					KasLog.info(tag, "check revert database, filename=" + fileName);
					if (fileName != null && fileName.endsWith(".kdtask"))
					{
						downList.add(fileName);
					}
				}

				for (int i = 0; i < downList.size(); i++)
				{
					DownloadNode node = DownloadUtils.loadDownloadNode(path + downList.get(i));

					if (node != null)
					{
						this.saveNode(node, true);
					}
				}
				if (downList != null)
				{
					downList.clear();
				}
			}
		}
		// The restored flag is set even when the folder is missing or holds no task files.
		PrefsManager.getInstance().setDownloadRestored(true);
	}

	public void resumeTasks()
	{
		// Builds and registers one task per stored row, keyed by its id, without saving the nodes
		// again. No tasks are added when getDownloadList returns null.
		ArrayList<DownloadNode> list = getDownloadList();
		if (!KasUtil.isEmpty((Collection) list))
		{
			for (DownloadNode node : list)
			{

				ITask task = DownloadManager.create();
				task.setNode(node);
				TaskManager.getInstance().addTask(String.valueOf(node.id), task);
			}
		}
	}
}
