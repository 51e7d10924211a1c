/*
 * Click listener that sets the button label back to the all-categories text, sends message 167 to
 * the parent handler and dismisses the popup.
 */
package unnamed;

import android.view.View;

class ResetCategoryClickListener implements View.OnClickListener {

	final CategoryFilterPopup owner;

	ResetCategoryClickListener(CategoryFilterPopup categoryFilterPopup) {
		this.owner = categoryFilterPopup;
	}

	public void onClick(View view) {
		owner.btn.setText("全类目");
		owner.parentHandler.sendEmptyMessage(167);
		owner.getPopupWindow().dismiss();
	}

}
