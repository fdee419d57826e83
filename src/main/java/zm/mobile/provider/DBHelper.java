/*
 * Opens the zm.db SQLite database at version 1 and creates the message table the provider reads
 * and writes.
 */
package zm.mobile.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "zm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("create table message(_id int, title varchar(50), summary varchar(500), message text, url varchar(200), thumbnailURL varchar(200), type varchar(50), read int, _when int)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so stored messages are lost.
		sqLiteDatabase.execSQL("drop table if exists message");
        onCreate(sqLiteDatabase);
	}
}
