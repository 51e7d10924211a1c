/*
 * Calls the adapter's insertimage and re-posts itself on the adapter's handler after
 * SearchListActivity.INSERTIMAGEINTERVAL for as long as cachedata is non-empty; once the cache is
 * empty it clears isinsertrunning.
 */
package unnamed;

import com.taobao.mid.SearchListActivity;
import com.taobao.mid.searchlist.SearchListAdapter;

/*
 * 异步加载图片task job
 */
public class ImageInsertTask implements Runnable {
	public ImageInsertTask(SearchListAdapter parent) {
		this.adapter = parent;
	}

	public void run() {
		adapter.insertimage();
		if (adapter.cachedata.size() > 0) {
			adapter.handler.postDelayed(this, SearchListActivity.INSERTIMAGEINTERVAL);
		} else {
			adapter.isinsertrunning = false;
		}
	}

	final SearchListAdapter adapter;

}
