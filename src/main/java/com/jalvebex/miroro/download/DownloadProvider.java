/*
 * Content provider over the downloads table of SQLite_Download, reached under authority
 * chushoudownload through a collection URI and a per-row URI ending in a numeric id. insert
 * accepts only the collection URI, copies a fixed set of keys, normalizes the status, stamps
 * lastmod and starts DownloadService. update and delete combine the caller's where clause with the
 * row id and notify observers of the URI. query registers that URI on the returned cursor so its
 * owner sees those notifications. applyBatch and bulkInsert wrap their inner calls in one database
 * transaction.
 */
package com.jalvebex.miroro.download;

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

public class DownloadProvider extends ContentProvider {
	private static DownloadProvider instance = null;
	/** URI matcher used to recognize URIs sent by applications */
	private static final UriMatcher uriMatcher;

	/** URI matcher constant for the URI of all downloads */
	private static final int ALL_DOWNLOADS = 1;

	/** URI matcher constant for the URI of an individual download */
	private static final int MY_DOWNLOADS_ID = 2;

	/** The database that lies underneath this content provider */
	private SQLiteOpenHelper dbHelper = null;

	/*
	 * Initializes the content provider when it is created.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new SQLite_Download(getContext());
		return true;
	}

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("chushoudownload", "downloads", ALL_DOWNLOADS);
		uriMatcher.addURI("chushoudownload", "downloads/#", MY_DOWNLOADS_ID);
	}

	@Override
	public String getType(Uri uri) {
		// The collection URI maps to a dir MIME type and the per-row URI maps to an item type. Any
		// other URI throws IllegalArgumentException.
		int match = uriMatcher.match(uri);        switch (match) {
		case ALL_DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case MY_DOWNLOADS_ID:
			return "vnd.android.cursor.item/download";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/*
	 * Inserts a row in the database
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Uri ret = null;

		int match = uriMatcher.match(uri);
		if (match != ALL_DOWNLOADS) {
			KasLog.info("DownloadProvider", "calling insert on an unknown/invalid URI: " + uri);
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		// Only the listed keys are copied, and other keys in initialValues are dropped. copyString
		// also accepts numeric values, because getAsString converts them to text.
		ContentValues values = new ContentValues();
		copyString("download_uri", initialValues, values);
		copyString("thumb_uri", initialValues, values);
		copyString("name", initialValues, values);
		copyString("game_category", initialValues, values);
		copyString("size", initialValues, values);
		copyString("game_id", initialValues, values);
		copyString("file_name", initialValues, values);
		copyString("useragent", initialValues, values);
		copyString("referer", initialValues, values);
		copyInteger("total_bytes", initialValues, values);
		copyInteger("current_bytes", initialValues, values);
		copyString("referer", initialValues, values);
		copyString("description", initialValues, values);
		copyInteger("numfailed", initialValues, values);
		copyInteger("numretry", initialValues, values);
		copyString("full_path", initialValues, values);
		copyString("packagename", initialValues, values);

		// Any status other than 200 or 194 is replaced with 190. For example, 0 becomes 190, while
		// 194 is kept.
		int status = initialValues.getAsInteger("status");
		if (status != 200 && status != 194) {
			values.put("status", 190);
		} else {
			copyInteger("status", initialValues, values);
		}
		// lastmod is always the insert time, since the caller's value is never copied.
		values.put("lastmod", System.currentTimeMillis());
		Context context = getContext();
		// The service is started here before the insert, and again below only if the row was
		// written.
		context.startService(new Intent(context, DownloadService.class));

		long rowID = db.insert("downloads", null, values);

		if (rowID != -1) {
			context.startService(new Intent(context, DownloadService.class));
			// The returned URI is CONTENT_URI followed by the new row id, while observers of the
			// requested collection URI are notified. A failed insert returns null.
			ret = Uri.parse(SQLite_Download.CONTENT_URI.toString() + "/" + rowID);
			context.getContentResolver().notifyChange(uri, null);
		} else {
			KasLog.info("DownloadProvider", "couldn't insert into downloads database");
		}
		return ret;
	}

	/*
	 * Starts a query
	 */
	@Override
	public Cursor query(final Uri uri,
			final String[] projection,
			final String selection,
			final String[] selectionArgs,
			final String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		int match = uriMatcher.match(uri);

		// Generate the body of the query
		switch (match) {
		case ALL_DOWNLOADS:
		{
			qb.setTables("downloads");
			break;
		}
		case MY_DOWNLOADS_ID:
		{
			qb.setTables("downloads");
			qb.appendWhere("_id=");
			// The "#" pattern matches only digits, so this segment is the numeric row id.
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		}
		default:
		{
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		}

		// No grouping or having clause is applied. Only the caller's projection, selection and
		// sort order are passed through.
		Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		if (ret != null) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return ret;
	}

	/**
	 * Updates a row in the database
	 */
	@Override
	public int update(final Uri uri,
			final ContentValues values,
			final String where,
			final String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;

		boolean startService = false;
		// The service is started only when the values carry no current_bytes, and never when the
		// status is 194. For example, {status: 190} starts it, {status: 194} does not, and a
		// progress write containing current_bytes does not.
		if (values.getAsLong("current_bytes") == null) {
			startService = true;
		}

		if (null != values.get("status") && KasUtil.parseInt(values.get("status").toString()) == 194) {
			startService = false;
		}

		int match = uriMatcher.match(uri);
		switch (match) {
		case ALL_DOWNLOADS:
		case MY_DOWNLOADS_ID:
		{
			String myWhere;
			// For the per-row URI with a where clause, the result is "( where ) AND ( _id = 5 )".
			// For the collection URI with a null where, the clause is empty and the update applies
			// to every row.
			if (where != null) {
				if (match == ALL_DOWNLOADS) {
					myWhere = "( " + where + " )";
				} else {
					myWhere = "( " + where + " ) AND ";
				}
			} else {
				myWhere = "";
			}

			if (match == MY_DOWNLOADS_ID) {
				String segment = uri.getPathSegments().get(1);
				myWhere += " ( _id = " + KasUtil.escapeSql(segment) + " ) ";
			}

			// only update according to the where clause constraint
			if (values.size() > 0) {
				count = db.update("downloads", values, myWhere, whereArgs);
			}

			// 更新数据库后进行通知
			getContext().getContentResolver().notifyChange(uri, null);
			// Observers were notified just before this, even when no rows changed.
			if (startService) {
				Context context = getContext();
				context.startService(new Intent(context, DownloadService.class));
			}

			break;
		}
		default:
			KasLog.info("DownloadProvider", "updating unknown/invalid URI: " + uri);
			// Unknown URIs throw UnsupportedOperationException here, whereas query and getType
			// throw IllegalArgumentException.
			throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}

		return count;
	}

	@Override
	public int delete(final Uri uri, final String where, final String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		int match = uriMatcher.match(uri);
		switch (match) {
		case ALL_DOWNLOADS:
		case MY_DOWNLOADS_ID:
		{
			String myWhere;
			if (where != null) {
				if (match == ALL_DOWNLOADS) {
					myWhere = "( " + where + " )";
				} else {
					myWhere = "( " + where + " ) AND ";
				}
			} else {
				myWhere = "";
			}

			if (match == MY_DOWNLOADS_ID) {
				String segment = uri.getPathSegments().get(1);
				myWhere += " ( _id = " + KasUtil.escapeSql(segment) + " ) ";
			}

			// A null where on the collection URI deletes every row. Only database rows are removed
			// here, and no service is started.
			count = db.delete("downloads", myWhere, whereArgs);

			// 更新数据库后进行通知
			getContext().getContentResolver().notifyChange(uri, null);

			break;
		}
		default:
			KasLog.info("DownloadProvider", "deleting unknown/invalid URI: " + uri);
			throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}

		return count;
	}

	/**
	 * The default ContentProvider.applyBatch calls this provider's insert, update and delete for
	 * each operation. A throw skips setTransactionSuccessful, so endTransaction discards every
	 * operation in the batch.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
					{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		}
		finally
		{
			db.endTransaction();
		}
					}


	/**
	 * Each row still goes through insert, so each one triggers its own notification and service
	 * starts. The returned count is values.length even when some inserts returned null.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		int numValues;
		try {
			numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				insert(uri, values[i]);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return numValues;
	}

	/**
	 * A key that is absent or cannot be read as an integer leaves the destination unset.
	 */
	private static final void copyInteger(String key, ContentValues from, ContentValues to) {
		Integer i = from.getAsInteger(key);
		if (i != null) {
			to.put(key, i);
		}
	}

	/**
	 * An absent key leaves the destination unset, while a value of any other type is stored as its
	 * text form.
	 */
	private static final void copyString(String key, ContentValues from, ContentValues to) {
		String s = from.getAsString(key);
		if (s != null) {
			to.put(key, s);
		}
	}

}
