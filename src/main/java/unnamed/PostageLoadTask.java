/*
 * A background job that fills in postage for the rows of a RecomNightListAdapter. It fetches each
 * missing postage through an HttpFetcher with a PostageParser, then hands the result to
 * adapter.handler so the row can be updated on the handler's thread. A failed fetch makes the job
 * sweep the list again from the start.
 */
package unnamed;

import android.os.Message;

import com.taobao.mid.RecomNightListAdapter;

import java.util.HashMap;

/*
 * 异步加载邮费task job
 */
public class PostageLoadTask implements Runnable {
	/**
	 * The second argument is not stored.
	 */
	public PostageLoadTask(RecomNightListAdapter parent, Object unused) {
		this.adapter = parent;
	}

	/**
	 * Walks adapter.data from loadedPayId and fetches postage for rows that lack it. Each result
	 * is posted as message 103, with the source row under "map_ptr". Stops once adapter.back is
	 * set or every row has been visited in a pass without a failed fetch.
	 */
	public void run() {
		HttpFetcher fetcher = new HttpFetcher(null, null, adapter.mContext);
		PostageParser resolver = new PostageParser();
		fetcher.setResolver(resolver);
		boolean resetIndex = false;
		// resetIndex keeps the loop running after the last row, so that a failed fetch can start a
		// second sweep.
		while (!adapter.back && (adapter.data.size() > adapter.loadedPayId || resetIndex)) {
			String url = null;
			String postage = null;
			HashMap map = null;
			if (adapter.data.size() > adapter.loadedPayId) {
				synchronized (this) {
					// The size is checked again under the lock, so a row is claimed only if it
					// still exists; the post-increment moves loadedPayId past the claimed row.
					if (adapter.data.size() > adapter.loadedPayId) {
						map = (HashMap) adapter.data.get(adapter.loadedPayId++);
						url = (String) map.get("item_id");
						postage = (String) map.get("postage");
						if (postage == null
								|| postage != null && postage.length() == 0) {
							resolver.setPostageUrl(url);
						}
					}
				}
			} else {
				// All rows have been visited after a failure, so the walk restarts from row 0.
				// Rows that already have postage are skipped with a short pause.
				if (resetIndex) {
					resetIndex = false;
					adapter.loadedPayId = 0;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			if (postage != null && postage.length() != 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			PostageResult result = (PostageResult) fetcher.fetch(null);
			String money = result.postage;
			String type = result.type;
			String zpbz = result.zpbz;
			String qtth = result.qtth;
			String rsms = result.rsms;
			// A null postage counts as a failure, and the row is retried on the next sweep.
			if (money != null) {
				HashMap map2 = new HashMap();
				map2.put("postage", money);
				map2.put("type", type);
				map2.put("zpbz", zpbz);
				map2.put("qtth", qtth);
				map2.put("rsms", rsms);
				map2.put("map_ptr", map);
				Message msg = new Message();
				msg.obj = map2;
				msg.what = 103;
				adapter.handler.sendMessage(msg);
			} else
				resetIndex = true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	final RecomNightListAdapter adapter;

}
