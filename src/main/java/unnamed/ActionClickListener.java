/*
 * On click, hides the suggestion list, readies the shared SessionManager with the owner's content
 * layout, and passes the owner's UI handler to putHandler under key 15 for a MainActivity or 16
 * otherwise. A non-null string from putHandler is loaded into the web panel, which is then shown
 * with the session nick and login state. A null string only marks the panel as logged out.
 */
package unnamed;

import android.view.View;

import com.taobao.mid.MainActivity;

class ActionClickListener implements View.OnClickListener {

    final TitleBarController owner;

    ActionClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(View v) {
        owner.hideSuggestionList();
        SessionManager sessionManager = SessionManager.getInstance(owner.activity);
        sessionManager.resetReady();
        sessionManager.setLayout(owner.contentLayout);

        String comeUrl;
        if (owner.activity instanceof MainActivity) {
            comeUrl = sessionManager.putHandler(15, owner.uiHandler);
        } else {
            comeUrl = sessionManager.putHandler(16, owner.uiHandler);
        }

        if (comeUrl != null) {
            if (sessionManager.isLoginWithWw()) {
                // setWwStatus(1) runs only while isWwWinking is set, and only for a session logged
                // in through isLoginWithWw.
                if (owner.isWwWinking) {
                    owner.setWwStatus(1);
                }
                owner.webPanel.setLoggedIn(true);
            } else {
                owner.webPanel.setLoggedIn(false);
            }
            owner.webPanel.setNickname(sessionManager.getNick());
            owner.webPanel.loadSession(comeUrl);
            owner.webPanel.show();
        } else {
            owner.webPanel.setLoggedIn(false);
        }
    }

}
