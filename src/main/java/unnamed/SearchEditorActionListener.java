/*
 * Treats every editor action, whatever its id or key event, as a tap on owner.searchButton and
 * reports it handled.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final TitleBarController owner;
	SearchEditorActionListener(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		owner.onSearchClick(owner.searchButton);
		return true;
	}

}
