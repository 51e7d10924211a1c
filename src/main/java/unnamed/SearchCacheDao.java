/*
 * Caches search result items, grouped by page number, in the search_cache table of the database
 * from DatabaseManager. savePage writes one row per item map, first evicting the lowest page once
 * the table holds 10000 rows or more. queryPage reads a page back into maps for the list adapter,
 * adding a decoded picture and a styled summary line, and clearAll empties the table. The db field
 * is fetched again at the start of each method, and each method skips its database work when it is
 * null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.taobao.mid.searchlist.SearchListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCacheDao {

	private DatabaseManager databaseManager;
	/**
	 * Reassigned from databaseManager.getDatabase() on every call rather than held between calls.
	 */
	private SQLiteDatabase db;

	public SearchCacheDao(Context context) {

		databaseManager = DatabaseManager.getInstance(context);
	}

	/**
	 * 
	 * 查询页码获取数据内容集合
	 * 
	 * @param pageIndex
	 * @return
	 */

	public List queryPage(int pageIndex) {

		// An empty list, never null, is returned when the database is unavailable or the page has
		// no rows.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		db = databaseManager.getDatabase();
		if (db != null) {
			String tableName = "search_cache";
			// Selects all columns of rows whose page_index equals pageIndex, with no ordering
			// clause.
			Cursor cursor = db.query(
					tableName,
					null,
					"page_index =" + pageIndex,
					null,
					null,
					null, null);

			if (cursor != null && cursor.moveToFirst() ) {

				do {
					Map<String, Object> map = new HashMap<String, Object>();

					String ratesum = cursor.getString(cursor
							.getColumnIndex("ratesum"));
					String price = cursor.getString(cursor
							.getColumnIndex("price"));
					String fastPostFee = cursor.getString(cursor
							.getColumnIndex("fastPostFee"));
					String sold = cursor.getString(cursor
							.getColumnIndex("sold"));
					String userType = cursor.getString(cursor
							.getColumnIndex("userType"));

					map.put("title", cursor.getString(cursor
							.getColumnIndex("title")));
					map.put("location", cursor.getString(cursor
							.getColumnIndex("location")));
					map.put("price", price);

					// The picture is stored as a blob and turned into a BitmapDrawable here, so
					// pic holds a drawable on read, while savePage fills the column from the
					// item's pic_byte_Array entry.
					byte[] bb = cursor.getBlob(cursor.getColumnIndex("pic"));
					map.put("pic", new BitmapDrawable(DeviceUtils.decodeBitmap(bb)));
					map.put("sold", sold);
					map.put("ratesum", ratesum);
					map.put("pic_path", cursor.getString(cursor
							.getColumnIndex("pic_path")));
					map.put("userType", userType);
					map.put("auctionURL", cursor.getString(cursor
							.getColumnIndex("auctionURL")));
					map.put("item_id", cursor.getString(cursor
							.getColumnIndex("item_id")));
					map.put("postage", cursor.getString(cursor
							.getColumnIndex("postage")));
					map.put("fastPostFee", fastPostFee);
					map.put("type", cursor.getString(cursor
							.getColumnIndex("type")));
					map.put("zpbz", cursor.getString(cursor
							.getColumnIndex("zpbz")));
					map.put("qtth", cursor.getString(cursor
							.getColumnIndex("qtth")));
					map.put("rsms", cursor.getString(cursor
							.getColumnIndex("rsms")));
					map.put("userId", cursor.getString(cursor
							.getColumnIndex("userId")));
					map.put("nick", cursor.getString(cursor
							.getColumnIndex("nick")));
					map.put("priceWithRate", cursor.getString(cursor
							.getColumnIndex("priceWithRate")));

					// The text is the five-character label, a '.' placeholder at index 5, then a
					// newline, price from index 7 followed by " 元", then fastPostFee and sold on
					// their own lines.
					String str = "卖家信誉：.\n" + price + " 元\n" + fastPostFee
							+ "\n" + sold;

					SpannableString viewStr = new SpannableString(str);
					// A row without a rating sum gets no rating icon.
					if (ratesum != null)
						viewStr.setSpan(
							SearchListAdapter.getSpan(Integer.parseInt(ratesum)),	                       
							5,
							6,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// The placeholder at index 5 takes the rating span. The red span runs from
					// index 10 to the end of the price, so for price "123.00" (indices 7 to 12) it
					// covers ".00".
					viewStr.setSpan(
							new ForegroundColorSpan(Color.RED),
							10,
							price.length() + 7,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					map.put("view_str", viewStr);

					result.add(map);
				} while (cursor.moveToNext());
			
			}
			
				cursor.close();

		}
		return result;
	}

	/**
	 * 根据页码分段保存后台获取的数据
	 * 
	 * @param pageIndex
	 * @param list
	 */
	public void savePage(List list, int pageIndex) {
		// Eviction runs before inserting and removes at most one page per call: all rows that
		// share the smallest page_index.
		db = databaseManager.getDatabase();
		if (db != null) {
			Cursor cursor = db
					.rawQuery(
							"select count(*) NUM from search_cache",
							null);
			if (cursor != null) {
				cursor.moveToFirst();
				
				int rowCount = cursor.getInt(cursor.getColumnIndex("NUM"));
				if (rowCount >= 10000) {
					cursor.close();
					cursor = db
							.rawQuery(
									"select min(page_index) min_page from search_cache",
									null);
					if (cursor != null && cursor.moveToFirst()) {
						String minPage = cursor.getString(cursor
								.getColumnIndex("min_page"));
						db
								.delete(
										"search_cache",
										"page_index ='"
												+ minPage + "'", null);
					}
				}
				
				cursor.close();
			}

			ContentValues values = new ContentValues();

			// The same ContentValues is cleared and refilled for each item, so no value carries
			// over from one row to the next; an item lacking a key stores null in that column.
			for (int i = 0; i < list.size(); i++) {

				values.clear();
				Map<String, Object> map = (Map<String, Object>) list.get(i);

				values.put("title", (String) map
						.get("title"));
				values.put("location", (String) map
						.get("location"));

				values.put("price", (String) map
						.get("price"));
				values.put("ratesum", (String) map
						.get("ratesum"));
				values.put("pic", (byte[]) map
						.get("pic_byte_Array"));
				values.put("sold", (String) map.get("sold"));
				values.put("pic_path", (String) map
						.get("pic_path"));

				values.put("userType", (String) map
						.get("userType"));
				
				values.put("auctionURL", (String) map
						.get("auctionURL"));
				values.put("item_id", (String) map
						.get("item_id"));
				values.put("postage", (String) map
						.get("postage"));
				values.put("fastPostFee", (String) map
						.get("fastPostFee"));
				values.put("type", (String) map
						.get("type"));
				values
						.put("zpbz", (String) map
								.get("zpbz"));
				values.put("qtth", (String) map.get("qtth"));
				values
						.put("rsms", (String) map
								.get("rsms"));
				values.put("userId", (String) map
						.get("userId"));
				values.put("nick", (String) map.get("nick"));
				values.put("priceWithRate", (String) map
						.get("priceWithRate"));
				values.put("page_index", pageIndex);	
				
				// _id is passed as the null-column hack for an empty row; each item becomes its
				// own row tagged with pageIndex.
				db.insert("search_cache", "_id", values);		
				
			}
		}

	}

	/**
	 * 清除本地数据库search_cache表中所有数据。
	 * 
	 * @return true : 清除所有相关 search_cache 表中的数据成功. false : 清除所有相关search_cache
	 *         表中的数据失败
	 */
	public boolean clearAll() {
		// True only when at least one row was deleted, so clearing an already empty table reports
		// false.
		boolean flag = false;
		db = databaseManager.getDatabase();
		if (db != null) {
			flag = db.delete("search_cache", null, null) > 0 ? true
					: false;
		}
		return flag;
	}

}
