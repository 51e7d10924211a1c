/*
 * Click listener that dismisses the owning detail view's image popup whenever it is clicked.
 */
package unnamed;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final ItemDetailView owner;

	DismissClickListener(ItemDetailView itemDetailView) {
		this.owner = itemDetailView;
	}

	public void onClick(View view) {
		owner.imagePopup.dismiss();
	}

}
