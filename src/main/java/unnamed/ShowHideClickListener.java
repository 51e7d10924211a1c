/*
 * Click listener that shows the first pane and hides the second; INVISIBLE keeps the second pane's
 * layout space.
 */
package unnamed;

import android.view.View;

class ShowHideClickListener implements View.OnClickListener {

	final CategoryFilterPopup owner;

	ShowHideClickListener(CategoryFilterPopup categoryFilterPopup) {
		this.owner = categoryFilterPopup;
	}

	public void onClick(View view) {
		owner.firstPane.setVisibility(View.VISIBLE);
		owner.secondPane.setVisibility(View.INVISIBLE);
	}

}
