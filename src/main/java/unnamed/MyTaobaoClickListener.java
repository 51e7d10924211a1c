/*
 * Hides the suggestion list, titles the account panel with the session nick and shows it. It then
 * loads a URL string resource with "sid=" and the session id appended directly, so the resource
 * must already end with its query separator.
 */
package unnamed;

import android.view.View;

import com.taobao.mid.R;

class MyTaobaoClickListener implements View.OnClickListener {

    final TitleBarController owner;

    MyTaobaoClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(View v) {
        owner.hideSuggestionList();

        SessionManager sessionManager = SessionManager.getInstance(owner.activity);
        owner.accountPanel.setTitle(sessionManager.getNick());
        owner.accountPanel.show();
        owner.accountPanel.loadUrl(owner.activity.getResources().getString(R.string.mytaobao_url) + "sid=" + sessionManager.getSid());

    }

}
