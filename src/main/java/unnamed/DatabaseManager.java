/*
 * Lazily creates one process-wide manager whose helper opens the writable database on each
 * getDatabase call.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
	private static DatabaseManager instance = null;
	private SQLiteDatabase database;
	private static DbHelper dbHelper;

	private DatabaseManager(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Synchronized so two threads cannot both create an instance; the context passed first is the
	 * one the helper keeps.
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseManager(context);
		return instance;
	}
	
	public SQLiteDatabase getDatabase() {
		database = dbHelper.getWritableDatabase();
		return database;
	}
	
}
