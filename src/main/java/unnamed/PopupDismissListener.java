/*
 * Click listener that closes its owner panel's popup window; it is set on the popup's content
 * view.
 */
package unnamed;

import android.view.View;

class PopupDismissListener implements View.OnClickListener
{
	PopupPanel owner;
	PopupDismissListener(PopupPanel iOwner)
	{
		owner=iOwner;
	}
	@Override
	public void onClick(View v)
	{
		owner.popupWindow.dismiss();
	}
}
