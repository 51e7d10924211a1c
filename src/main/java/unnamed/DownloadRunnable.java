/*
 * Runnable that calls startDownload on the adapter from whichever thread runs it; the second
 * constructor argument is ignored.
 */
package unnamed;

import com.taobao.mid.searchlist.SearchListAdapter;

public class DownloadRunnable implements Runnable {

	final SearchListAdapter adapter;

	public DownloadRunnable(SearchListAdapter adapter, Object unused) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.startDownload();
	}

}
