/*
 * Handles paging messages for the list controller. arg2 sets the page step and a page size of arg2
 * × PAGESIZE. arg1 is the page, which is switched to on what 0 and requested on what 1. The looper
 * is quit after handling once the controller stops running.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.mid.SearchListActivity;

class SearchHandler extends Handler {

	final ListPageController owner;

	SearchHandler(ListPageController listPageController) {
		this.owner = listPageController;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.loading) {
			// The store is reset only while a load is flagged, before the new paging values are
			// applied.
			owner.listStore.reset();
		}
		owner.listStore.setPageStep(msg.arg2);
		owner.listStore.setPageSize(msg.arg2 * SearchListActivity.PAGESIZE);
		if (msg.what == 0) {
			owner.onPageSwitched(msg.arg1);
		} else if (msg.what == 1) {
			owner.requestPage(msg.arg1);
		}
		if (!owner.running) {
			owner.looper.quit();
		}
	}

}
