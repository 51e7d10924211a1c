/*
 * When run, registers owner.handler with SessionManager under 14 to get a sid, fetches a
 * FavoriteRequest for owner.pendingItemId, stores owner.favoriteResult, then sends 625.
 */
package unnamed;

import com.taobao.mid.TaoApplication;

class DetailLoader implements Runnable {
	final ItemDetailView owner;
	DetailLoader(ItemDetailView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String sid = SessionManager.getInstance(owner.activity).putHandler(14, owner.handler);
		FavoriteRequest request = new FavoriteRequest(owner.pendingItemId, sid);
		HttpFetcher fetcher = new HttpFetcher(request, null, TaoApplication.context);
		owner.favoriteResult = (StateHolder) fetcher.fetch(null);
		owner.handler.sendEmptyMessage(625);
	}

}
