/*
 * Exposes the message table through two URIs: the whole table and one message by id. Table queries
 * return at most 100 rows and are checked against a fixed column map, while reading one message
 * marks it read. Insert replaces any row with the same _id, delete takes one id from the URI or a
 * comma-separated id list, and each insert and delete calls notifyChange on URI_MESSAGE.
 */
package zm.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据提供者，当前仅有消息
 * 
 */
public class DataProvider extends ContentProvider {

	public static final String AUTHORITIES = "zm.mobile.provider.DataProvider.zts_zm_zh_cn_2013112700371";
	
	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITIES);
	
	public static final String TABLE_MESSAGE = "message";
	public static final Uri URI_MESSAGE = Uri.withAppendedPath(BASE_URI, TABLE_MESSAGE);
	
	private static final int MESSAGE = 1; //message 表格
	private static final int MESSAGE_ID = 2; //单条消息
	
	//对于Uri进行匹配  
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private SQLiteDatabase mDatabase;
	private ContentResolver contentResolver;
	
	//message 表格的列
	private static final Map<String, String> sMessageProjectionMap = new HashMap<String, String>();
	
	static {
		// The # wildcard matches only a numeric segment, so message/42 maps to MESSAGE_ID and
		// message/abc to NO_MATCH.
		sURIMatcher.addURI(AUTHORITIES, TABLE_MESSAGE, MESSAGE);
		sURIMatcher.addURI(AUTHORITIES, TABLE_MESSAGE + "/#", MESSAGE_ID);
		
		// Each column maps to itself; with setStrict(true) in query, asking for a column not
		// listed here throws.
		String[] columns = {
				Message.MessageColumns._ID,
				Message.MessageColumns.TITLE,
				Message.MessageColumns.SUMMARY,
				Message.MessageColumns.MESSAGE,
				Message.MessageColumns.URL,
				Message.MessageColumns.THUMBNAILURL,
				Message.MessageColumns.TYPE,
				Message.MessageColumns.READ,
				Message.MessageColumns.WHEN
		};
		for (String column : columns) {
			sMessageProjectionMap.put(column, column);
		}
	}
	
	public interface BaseColumns {
		String _ID = "_id";
		String ID = "id";
	}
	
	@Override
	public boolean onCreate() {
		
		//创建DBHelper
		DBHelper helper = new DBHelper(getContext());
		// This handle also serves the writes in insert, delete and the read marking.
		mDatabase = helper.getReadableDatabase();
		
		contentResolver = getContext().getContentResolver();
		
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		
		switch(sURIMatcher.match(uri))
		{
		case MESSAGE:
			{
				 SQLiteQueryBuilder builder = new SQLiteQueryBuilder();  
				 builder.setTables(TABLE_MESSAGE);
				 builder.setProjectionMap(sMessageProjectionMap);
				 builder.setStrict(true);
				
				 // The limit 0,100 means offset 0 and at most 100 rows.
				 cursor = builder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder, "0,100");//最多查询100条
				 // Ties the cursor to URI_MESSAGE, so the notifyChange calls made by insert,
				 // delete and read marking reach it.
				 cursor.setNotificationUri(contentResolver, DataProvider.URI_MESSAGE);
			}
			break;
		case MESSAGE_ID:
			{
				String id = String.valueOf(ContentUris.parseId(uri));
				String[] idArgs = {id};
				cursor = mDatabase.query(DataProvider.TABLE_MESSAGE, null, " _id = ?", idArgs, null, null, null);
				if(cursor != null && cursor.moveToFirst())
				{
					int isRead = cursor.getInt(cursor.getColumnIndex("read"));
					// A read value of 0 counts as unread; the row is set to 1 and observers of
					// URI_MESSAGE are notified.
					if(isRead == 0)
					{
						mDatabase.execSQL("update message set read = 1 where _id = ? ", idArgs);
						contentResolver.notifyChange(DataProvider.URI_MESSAGE, null);
					}
					
					// Steps back from the first row to before it, so the caller can walk the
					// cursor with moveToNext from the start.
					cursor.moveToPrevious();
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Not support Uri : " + uri.toString());
		}
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		
		switch(sURIMatcher.match(uri))
		{
		case MESSAGE:
			{
				// The table has no unique key on _id, so the old row with this _id is deleted
				// first to keep one row per id.
				mDatabase.delete(TABLE_MESSAGE, DataProvider.BaseColumns._ID + " = ?", new String[]{contentValues.getAsString(DataProvider.BaseColumns._ID)});
				mDatabase.insert(TABLE_MESSAGE, null, contentValues);
				contentResolver.notifyChange(URI_MESSAGE, null);
			}
			break;
		default:
			throw new IllegalArgumentException("Not support Uri : " + uri.toString());
		}
		
		return null;
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		
		switch(sURIMatcher.match(uri))
		{
		case MESSAGE:
			// selectionArgs[0] 为逗号分隔的消息id列表
			String[] ids = String.valueOf(selectionArgs[0]).split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int k = 0; k < ids.length; k++) {
				ids[k] = ids[k].trim();
				placeholders.append(k == 0 ? "?" : ",?");
			}
	         String  sql = "delete from message where _id in(" + placeholders + ")";
			
			// execSQL gives no row count, so this path returns 0.
			mDatabase.execSQL(sql, ids);
			contentResolver.notifyChange(URI_MESSAGE, null);
			break;
		case MESSAGE_ID:
			String messageId = String.valueOf(ContentUris.parseId(uri));
			count = mDatabase.delete(TABLE_MESSAGE, DataProvider.BaseColumns._ID + " = ?", new String[]{messageId});
			contentResolver.notifyChange(URI_MESSAGE, null);
			break;
		default:
			throw new IllegalArgumentException("Not support Uri : " + uri.toString());
		}
		
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
