/*
 * Serves one SQLite table, downloads, as a content provider under the authority chushoudownload,
 * addressed either as the whole table or as one row by numeric id. Inserts keep only a fixed set
 * of columns, restrict the caller's status to a short list, stamp lastmod and start
 * DownloadService; some updates start it as well. Updates and deletes join the caller's selection
 * with the id taken from the URI, and queries add it through the query builder. Each update and
 * delete, and each successful insert, notifies observers of the URI, while batch and bulk calls
 * run inside one transaction on the helper's database.
 */
package com.jalvebex.miroro.toolkit.download;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.jalvebex.miroro.database.SQLite_Download;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;

import java.util.ArrayList;

/**
 * Allows applications to request downloads
 * 
 */
public class DownloadProvider extends ContentProvider
{
	private static DownloadProvider instance = null;

	/**
	 * consts are used in the URI matcher 匹配正确的URI，定义了路径和标识之间的映射
	 */
	private static final int DOWNLOADS = 1;
	/**
	 * Matched by downloads/#, and # accepts only digits, so the id path segment is always numeric
	 * text.
	 */
	private static final int DOWNLOAD_ID = 2;

	/**
	 * Created in onCreate; every other method relies on onCreate having run first.
	 */
	private SQLiteOpenHelper dbHelper = null;

	/**
	 * Initializes the content provider when it is created.
	 */
	@Override
	public boolean onCreate()
	{
		// No database is opened here; the helper opens it on the first getReadableDatabase or
		// getWritableDatabase call.
		this.dbHelper = new SQLite_Download(getContext());
		return true;
	}

	/**
	 * Contains the cases for each type of URI the provider handles
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static
	{
		// Initializes the Uri matcher, adds two types of Uris
		uriMatcher.addURI("chushoudownload", "downloads", DOWNLOADS);
		uriMatcher.addURI("chushoudownload", "downloads/#", DOWNLOAD_ID);
	}

	@Override
	public String getType(Uri uri)
	{
		// A matched URI yields a directory MIME type for the table and an item type for one row;
		// any other URI throws.
		switch (uriMatcher.match(uri))
		{
		case DOWNLOADS:
			return "vnd.android.cursor.dir/download";

		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/download";

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	// Copies the value for key if it is present
	private static final void copyInteger(String key, ContentValues from,
			ContentValues to)
	{
		// getAsInteger converts a number or numeric string and yields null when conversion fails,
		// in which case the key is left out.
		Integer i = from.getAsInteger(key);
		if (i != null)
		{
			to.put(key, i);
		}
	}

	private static final void copyString(String key, ContentValues from, ContentValues to)
	{
		// getAsString returns the value's toString, so a numeric value under this key is copied as
		// text.
		String s = from.getAsString(key);
		if (s != null)
		{
			to.put(key, s);
		}
	}


	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// Only the whole-table URI accepts inserts; a downloads/# URI throws here.
		int match = uriMatcher.match(uri);
		if (match != DOWNLOADS)
		{
			KasLog.b("DownloadProvider","calling insert on an unknown/invalid URI: " + uri);
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}

		// Keys not copied below are dropped, so a caller cannot set _id or lastmod; an absent or
		// null key is simply left out.
		ContentValues filteredValues = new ContentValues();

		copyString("download_uri", values, filteredValues);
		copyString("thumb_uri", values, filteredValues);
		copyString("name", values, filteredValues);
		copyString("game_category",values,filteredValues);
		copyString("size",values,filteredValues);
		copyString("game_id",values,filteredValues);
		copyString("file_name", values, filteredValues);
		copyString("useragent", values, filteredValues);
		copyString("referer", values, filteredValues);
		copyInteger("total_bytes", values, filteredValues);
		copyInteger("current_bytes", values, filteredValues);
		copyString("referer", values, filteredValues);
		copyString("description", values, filteredValues);
		copyInteger("numfailed", values, filteredValues);
		copyInteger("numretry", values, filteredValues);
		copyString("full_path", values, filteredValues);
		copyString("packagename", values, filteredValues);
		copyString("detail_url", values, filteredValues);
		// values must carry a usable status: getAsInteger returns null otherwise, and unboxing
		// that null throws before any row is written.
		int status = values.getAsInteger("status");
		// Only these statuses are taken from the caller; any other is stored as 190
		if (status != 200 && status != 194 && status != 100 && status != 101)
		{
			// For example, a caller status of 192 is stored as 190, while 200 is kept as given.
			filteredValues.put("status", 190);
		}
		else
		{
			copyInteger("status", values, filteredValues);
		}
		// Only the provider sets lastmod, because lastmod is not among the copied keys.
		filteredValues.put("lastmod", System.currentTimeMillis());
		
		final Context context = getContext();
		// The service is started before the insert and again once it succeeds, so it runs even
		// when the insert fails.
		context.startService(new Intent(context, DownloadService.class));
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, which the branch below
		// relies on.
		long rowID = db.insert("downloads", null, filteredValues);
		Uri ret = null;
		if (rowID != -1)
		{
			context.startService(new Intent(context, DownloadService.class));
			// The new row's URI is the table URI plus the row id, so row 7 gives DOWNLOADS_URI
			// followed by /7.
			ret = Uri.parse(SQLite_Download.DOWNLOADS_URI.toString()
					+ "/" + rowID);
			context.getContentResolver().notifyChange(uri, null);
		}
		else
		{
			KasLog.b("DownloadProvider","couldn't insert into downloads database");
		}

		// Null tells the caller that no row was inserted.
		return ret;
	}
	
	/**
	 * Starts a database query
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri))
		{
		case DOWNLOADS:
			qb.setTables("downloads");
			break;

		case DOWNLOAD_ID:
			qb.setTables("downloads");
			// appendWhere text is ANDed with the caller's selection when the query runs, so a
			// downloads/5 query with status=192 returns row 5 only if it has that status.
			qb.appendWhere("_id=");
			// For downloads/5, getPathSegments() is [downloads, 5], so index 1 is the id segment.
			qb.appendWhere(String.valueOf(KasUtil.d(uri.getPathSegments().get(1))));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		if (ret != null)
		{
			// Registers the cursor for change notifications on this URI, so observers hear of
			// later notifyChange calls for it.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return ret;
	}
	
	/**
	 * Updates a row in the database
	 */
	@Override
	public int update(final Uri uri, ContentValues values,
			String where, String[] whereArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		// True when the values carry no current_bytes, so a write such as {current_bytes: 500,
		// status: 192} never starts the service.
		boolean isLastmodUpdate = (values.getAsLong("current_bytes") == null);
		// The service is started only for updates without current_bytes and not setting status 194
		boolean startService = (!(values.get("status") != null
				&& KasUtil.c(values.get(
				"status").toString()) == 194)) && isLastmodUpdate;
		int match = uriMatcher.match(uri);
		switch (match)
		{
		case DOWNLOADS:
		case DOWNLOAD_ID:
			String myWhere = "";
			if (where != null)
			{
				if (match == DOWNLOADS)
				{
					myWhere = "( " + where + " )";
				}
				else
				{
					// For a single-row URI the caller's clause is followed by AND so that the _id
					// test can be appended; for example, where status=192 on downloads/5 becomes (
					// status=192 ) AND  ( _id = n ), with n from KasUtil.d of the segment.
					myWhere = "( " + where + " ) AND ";
				}
			}

			if (match == DOWNLOAD_ID)
			{
				String segment = uri.getPathSegments().get(1);
				int downloadId = KasUtil.d(segment);
				myWhere += " ( _id = "
						+ downloadId + " ) ";
			}

			// Empty values skip the write because SQLiteDatabase.update rejects them; count stays
			// 0, but observers are still notified and the service may still start.
			if (values.size() > 0)
			{
				// An empty myWhere, from the table URI with a null where, makes this update every
				// row.
				count = db.update("downloads", values, myWhere, whereArgs);
			}

			getContext().getContentResolver().notifyChange(uri, null);
			if (startService)
			{
				final Context context = getContext();
				context.startService(new Intent(context,
						DownloadService.class));
			}
			break;

		default:
			KasLog.b("DownloadProvider","updating unknown/invalid URI: " + uri);
			// Unknown URIs throw UnsupportedOperationException here, whereas query and getType
			// throw IllegalArgumentException.
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}

		return count;
	}

	/**
	 * Deletes a row in the database 删除
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		int match = uriMatcher.match(uri);
		switch (match)
		{
		case DOWNLOADS:
		case DOWNLOAD_ID:
			String myWhere = "";
			if (where != null)
			{
				if (match == DOWNLOADS)
				{
					myWhere = "( " + where + " )";
				}
				else
				{
					myWhere = "( " + where + " ) AND ";
				}
			}

			if (match == DOWNLOAD_ID)
			{
				String segment = uri.getPathSegments().get(1);
				int downloadId = KasUtil.d(segment);
				myWhere += " ( _id = "
						+ downloadId + " ) ";
			}

			// With the table URI and a null where, myWhere stays empty and every row is deleted.
			count = db.delete("downloads", myWhere, whereArgs);
			// Observers are notified even when nothing was deleted.
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		default:
			KasLog.b("DownloadProvider","deleting unknown/invalid URI: " + uri);
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}

		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		ContentProviderResult[] ret;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// One transaction wraps all operations; each operation calls back into this provider,
		// whose writes use the same helper's database, so they all commit or roll back together.
		db.beginTransaction();
		try
		{
			ret = super.applyBatch(operations);
			db.setTransactionSuccessful();
		}
		finally
		{
			// endTransaction commits only if setTransactionSuccessful ran; an exception from any
			// operation skips that call and rolls every change back.
			db.endTransaction();
		}
		return ret;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		int numValues = 0;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Returns values.length whether or not each row went in, since a failed insert returns
			// null rather than throwing.
			numValues = values.length;
			for (int i = 0; i < numValues; i++)
			{
				// Every insert joins this transaction, so the rows appear together on commit; an
				// insert that throws, as one on a downloads/# URI does, rolls back the rows before
				// it.
				insert(uri, values[i]);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return numValues;
	}

}
