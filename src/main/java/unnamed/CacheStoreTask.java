/*
 * Runs one cache operation for a SearchListAdapter, chosen by op. ADD_LAST and ADD_PRE read page
 * number key from SQLite or sechCacheSP, according to adapter.useSqlite, and post it back through
 * adapter.handler. STORE_DATA saves the ArrayList data as page key, then empties it. key must hold
 * an Integer whenever a page is read or saved.
 */
package unnamed;

import android.os.Message;

import com.taobao.mid.SearchListActivity;
import com.taobao.mid.searchlist.SearchListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheStoreTask implements Runnable {
	final SearchListAdapter adapter;
	private Object data;
	private Object key;
	private int op;

	public CacheStoreTask(SearchListAdapter adapter, int op, Object key, Object value) {
		this.adapter = adapter;
		this.key = key;
		this.data = value;
		this.op = op;
	}

	public void run() {
		// The lock is this task object, so it only serializes runs of this same instance.
		synchronized (this) {
			if ((this.op == SearchListActivity.ADD_LAST) || (this.op == SearchListActivity.ADD_PRE)) {
				List resultList = this.adapter.useSqlite ? this.adapter.sechCache.queryPage(((Integer) this.key).intValue())
						: this.adapter.sechCacheSP.loadPage(((Integer) this.key).intValue());
				Message message = Message.obtain();
				message.what = this.op;
				HashMap result = new HashMap();
				result.put("type", new Integer(this.op));
				result.put("data0", this.key);
				result.put("data1", resultList);
				message.obj = result;
				this.adapter.handler.sendMessage(message);
			} else if (this.op == SearchListActivity.STORE_DATA) {
				ArrayList items = (ArrayList) this.data;
				// A page is saved at most once per key, tracked in storedPage; an empty list is
				// neither saved nor marked.
				if ((!this.adapter.storedPage.containsKey(this.key)) && (items
						.size() > 0)) {
					if (this.adapter.useSqlite) {
						this.adapter.sechCache.savePage(items, ((Integer) this.key).intValue());
					} else {
						for (int i = 0; i < this.adapter.cachedata.size(); i++) {
							HashMap cached = (HashMap) this.adapter.cachedata.get(i);
							HashMap target = (HashMap) ((HashMap) this.adapter.cachedata.get(i)).get("map_ptr");
							// contains compares maps by content; on a match the cached picture
							// fields move onto the item and the pending entry is dropped, with i--
							// so the element shifted into slot i is not skipped.
							if (items.contains(target)) {
								target.put("pic", cached.get("pic"));
								target.put("pic_byte_Array", cached.get("pic_byte_Array"));
								target.put("pic_path", null);
								this.adapter.cachedata.remove(i);
								i--;
							}
						}
						this.adapter.sechCacheSP.savePage(items, ((Integer) this.key).intValue());
					}
					this.adapter.storedPage.put(this.key, this.key);
				}
				// Items and the list are emptied even when nothing was saved, so the caller must
				// not reuse them.
				for (int j = 0; j < items.size(); j++) {
					((HashMap) items.get(j)).clear();
				}
				items.clear();
			}
		}
	}
}
