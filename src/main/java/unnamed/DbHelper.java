/*
 * Creates and upgrades the local SQLite database "data" at schema version 3. onCreate runs seven
 * create-table statements: history, userinfo, cache, telnumber, foreast, search_cache and
 * primesearch_cache, each keyed by an autoincrement _id. onUpgrade rebuilds only foreast,
 * search_cache and telnumber, so rows in those three are lost on any upgrade while the other
 * tables keep theirs. The column lists in onUpgrade repeat those in onCreate, so a change to one
 * must be made in both.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbHelper extends SQLiteOpenHelper {

	DbHelper(Context context) {
		// Raising the version above 3 makes the platform call onUpgrade on existing databases; new
		// installs only run onCreate.
		super(context, "data", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// history table
		StringBuilder builder = new StringBuilder();
		builder.append("create table history (");
		// type and gmt_create are the only required columns in history; picData is a blob column.
		builder.append("_id integer primary key autoincrement, type text not null,");
		builder.append("title text , ");
		builder.append("auction_url text ,");
		builder.append("word text ,");
		builder.append("gmt_create text not null, ");
		builder.append("seller text , ");
		builder.append("address text ,");
		builder.append("fee text ,");
		builder.append("picUrl text,");
		builder.append("picData Blob);");
		db.execSQL(builder.toString());
		// Clearing the builder after each execSQL keeps the next statement from being appended to
		// the one already run.
		builder.setLength(0);
		// userinfo table
		builder.append("create table userinfo (");
	    builder.append("_id integer primary key autoincrement, username text not null,");
		builder.append("last_load_time text not null);");
		db.execSQL(builder.toString());
		builder.setLength(0);
		// cache table
		
		builder.append("create table cache (");
		builder.append("_id integer primary key autoincrement, file_name text not null,");
		builder.append("last_load_time text not null,");
		builder.append("picData Blob);");
		db.execSQL(builder.toString());
		builder.setLength(0);
		
		//telnumber table
		builder.append("create table telnumber (");
	    // tel_number is unique, so inserting a number already stored fails the constraint instead
	    // of adding a second row.
	    builder.append("_id integer primary key autoincrement, tel_number text unique not null,");
	    builder.append("type integer not null,");
	    builder.append("last_load_time text not null);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);
	    
	    //foreast table
	    builder.append("create table foreast (");
	    builder.append("_id integer primary key autoincrement, name text not null,");
	    builder.append("json_content text not null,");
	    builder.append("page_index integer not null, ");
	    builder.append("load_time text not null);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);
	    
	    //search_cache table
	    builder.append("create table search_cache (");
	    builder.append("_id integer primary key autoincrement, title text not null,location text,");
	    builder.append("price text not null, pic_path text, ratesum text,userType text,");
	    // search_cache and primesearch_cache share most columns but differ at the end: page_index
	    // and priceWithRate here, keyword, dntype and promotion in the other.
	    builder.append("auctionURL text,pic Blob,sold text,page_index Integer,item_id text,postage text,fastPostFee text,type text,zpbz text,qtth text,rsms text,userId text,nick text,priceWithRate text);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);


	    //primesearch_cache table
	    builder.append("create table primesearch_cache (");
	    builder.append("_id integer primary key autoincrement, title text not null,location text,");
	    builder.append("price text not null, pic_path text, ratesum text,userType text,");
	    builder.append("auctionURL text,pic Blob,sold text,keyword text,dntype Integer,item_id text,postage text,fastPostFee text,type text,zpbz text,qtth text,rsms text,userId text,nick text,promotion text);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);

	}

	/**
	 * oldVersion and newVersion are not read, so every upgrade path runs the same drops and
	 * creates.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
		// IF EXISTS lets the drop succeed even when a table is absent; each of these tables is
		// created again below.
		db.execSQL("DROP TABLE IF EXISTS foreast");
		db.execSQL("DROP TABLE IF EXISTS search_cache");
		db.execSQL("DROP TABLE IF EXISTS telnumber");
		
		StringBuilder builder = new StringBuilder();
		//foreast table
	    builder.append("create table foreast (");
	    builder.append("_id integer primary key autoincrement, name text not null,");
	    builder.append("json_content text not null,");
	    builder.append("page_index integer not null, ");
	    builder.append("load_time text not null);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);
	    
	    //search_cache table
	    builder.append("create table search_cache (");
	    builder.append("_id integer primary key autoincrement, title text not null,location text,");
	    builder.append("price text not null, pic_path text, ratesum text,userType text,");
	    builder.append("auctionURL text,pic Blob,sold text,page_index Integer,item_id text,postage text,fastPostFee text,type text,zpbz text,qtth text,rsms text,userId text,nick text,priceWithRate text);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);
	    
	    builder.append("create table telnumber (");
	    builder.append("_id integer primary key autoincrement, tel_number text unique not null,");
	    builder.append("type integer not null,");
	    builder.append("last_load_time text not null);");
	    db.execSQL(builder.toString());
	    builder.setLength(0);
		
	       
	}

}
