package unnamed;

import com.taobao.mid.searchlist.SearchListAdapter;

public class DownloadRunnable implements Runnable {

	final SearchListAdapter adapter;

	private DownloadRunnable(SearchListAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.startDownload();
	}

}
