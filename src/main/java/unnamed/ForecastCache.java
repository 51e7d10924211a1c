/*
 * Caches JSON page content by name and page index in the "foreast" table of DatabaseManager's
 * database, stamping each row with its load time. The singleton is built on the first getInstance
 * call. Building it deletes every row loaded before the start of the current day. Each method
 * fetches the database again and does nothing when it is null; insertPage then returns 0 and
 * loadPage returns null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastCache {
    private Context context;
    private DatabaseManager databaseManager;
    private SQLiteDatabase database;
    private static ForecastCache instance = null;

    private ForecastCache (Context context) {
	databaseManager = DatabaseManager.getInstance(context);
	this.context = context;
	purgeOldEntries();
    }
    
    /**
     * Only the first call's context is used; later callers get the same instance whatever context
     * they pass.
     */
    public static ForecastCache getInstance(Context context) {
	if (instance == null) {
	    instance = new ForecastCache(context);
	}
	return instance;    
    }

    private void purgeOldEntries() {
	database = databaseManager.getDatabase();
	if (database != null) {
	    Date today = new Date();
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    String str = format.format(today);
	    // The cutoff is local midnight today. The string comparison works because load_time uses
	    // the zero-padded "yyyy-MM-dd HH:mm:ss" format, whose text order matches time order.
	    str += " 00:00:00";
	    database.delete("foreast", "load_time<'" + str + "'", null);
	}
    }

    public long insertPage(String name, String json, int index) {
	database = databaseManager.getDatabase();
	long id = 0;
	if (database != null) {
	    ContentValues values = new ContentValues();
	    values.put("name", name);
	    values.put("json_content", json);
	    values.put("page_index", index);
	    Date today = new Date();
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String str = format.format(today);
	    values.put("load_time", str);
	    // SQLiteDatabase.insert returns the new row id, or -1 on failure.
	    id = database.insert("foreast", "_id", values);
	}
	return id;
    }
    
    public String loadPage(String name, int index) {
	database = databaseManager.getDatabase();
	String json = null;
	if (database != null) {
	    String[] columns = {"json_content"};
	    // The query has no ordering, so if several rows share a name and index, which row's
	    // content comes back is not fixed.
	    Cursor cursor = database.query("foreast", columns, "name=? and page_index=" + index, new String[] {name}, null, null, null);
	    if (cursor != null && cursor.moveToFirst()) {
		json = cursor.getString(cursor.getColumnIndex("json_content"));
	    }	    
	    cursor.close();
	}
	return json;
    }

    
    
}
