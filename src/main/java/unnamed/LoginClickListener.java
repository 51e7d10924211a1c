/*
 * On click, hides the shared login panel if it is showing; only when it is not does it close the
 * given chat popup, so one tap dismisses one layer.
 */
package unnamed;

import android.view.View;

import com.taobao.mid.TaoApplication;

class LoginClickListener implements View.OnClickListener
{
    final WwChatPopup callback;

    LoginClickListener(WwChatPopup callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClick(View view)
    {

        if (SessionManager.getInstance(TaoApplication.context).getPanelStatus() == View.VISIBLE)
            SessionManager.getInstance(TaoApplication.context).hidePanel();
        else
            this.callback.close();
    }
}
