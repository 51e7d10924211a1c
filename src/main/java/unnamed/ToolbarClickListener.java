/*
 * Hides the suggestion list and points the owner's contentLayout at the activity's root layout,
 * mainactivity or search_list_layout by activity type. It passes that layout to the shared
 * SessionManager, resets its readiness and passes the UI handler to putHandler under key 15 or 16.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.mid.MainActivity;
import com.taobao.mid.R;

class ToolbarClickListener implements View.OnClickListener {

    final TitleBarController owner;

    ToolbarClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(View v) {
        owner.hideSuggestionList();
        if (owner.activity instanceof MainActivity) {
            // contentLayout is reassigned on every click, so later ActionClickListener clicks use
            // the layout found here.
            owner.contentLayout = (RelativeLayout) owner.activity.findViewById(R.id.mainactivity);
        } else {
            owner.contentLayout = (RelativeLayout) owner.activity.findViewById(R.id.search_list_layout);
        }

        SessionManager sessionManager = SessionManager.getInstance(owner.activity);
        sessionManager.setLayout(owner.contentLayout);
        sessionManager.resetReady();
        // Unlike ActionClickListener, the string putHandler returns is not used, so the web panel
        // is left as it is.
        if (owner.activity instanceof MainActivity) {
            sessionManager.putHandler(15, owner.uiHandler);
        } else {
            sessionManager.putHandler(16, owner.uiHandler);
        }
    }

}
