/*
 * Click listener on the anchor view that first sends message 3919 to the owner's parent handler,
 * then asks the owner to show its popup.
 */
package unnamed;

import android.os.Message;
import android.view.View;

class PopupShowListener implements View.OnClickListener
{
	PopupPanel owner;
	PopupShowListener(PopupPanel iOwner)
	{
		owner=iOwner;
	}
	@Override
	public void onClick(View v)
	{
		//发消息通知上一层，然后显示弹窗
		Message msg=new Message();
		msg.what=3919;
		owner.parentHandler.sendMessage(msg);

		owner.ShowWindow();

	}
}
