/*
 * Click handler for a category popup entry: it closes the popup, takes subCategoryOne's catId as
 * the current one and sets the button title from titleView.
 */
package unnamed;

import android.view.View;

class PopupSecondItemListener implements View.OnClickListener
{
	final CategoryFilterPopup filterPopup;
	
	PopupSecondItemListener(CategoryFilterPopup filterPopup)
	{
		this.filterPopup = filterPopup;
	}
	
	public void onClick(View view)
	{
		this.filterPopup.getPopupWindow().dismiss();
		this.filterPopup.currentCatId =this.filterPopup.subCategoryOne.catId;
		this.filterPopup.setButtonTitle(this.filterPopup.titleView.getText().toString(),this.filterPopup.currentCatId);
	}
}
