/*
 * Click handler for a category popup entry: it closes the popup, takes subCategoryTwo's catId as
 * the current one and sets the button title from subTitleView.
 */
package unnamed;

import android.view.View;

class PopupFirstItemListener	implements View.OnClickListener
{
	final CategoryFilterPopup filterPopup;
	
	PopupFirstItemListener(CategoryFilterPopup filterPopup)
	{
		this.filterPopup = filterPopup;
	}
	
	public void onClick(View view)
	{
		this.filterPopup.getPopupWindow().dismiss();
		this.filterPopup.currentCatId = this.filterPopup.subCategoryTwo.catId;
		this.filterPopup.setButtonTitle(this.filterPopup.subTitleView.getText().toString(),this.filterPopup.currentCatId);
	}
}
