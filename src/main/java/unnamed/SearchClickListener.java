/*
 * Hides the suggestion list. On a SearchListActivity it stores the trimmed search text in
 * TaoApplication.searchword and finishes that activity. Otherwise it passes the exit-notice string
 * to TitleBarController.showConfirmDialog.
 */
package unnamed;

import android.view.View;

import com.taobao.mid.R;
import com.taobao.mid.SearchListActivity;
import com.taobao.mid.TaoApplication;

class SearchClickListener implements View.OnClickListener {

    final TitleBarController owner;

    SearchClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(View v) {
        owner.hideSuggestionList();
        if (owner.activity instanceof SearchListActivity) {
            TaoApplication.searchword = owner.searchEditText.getText().toString().trim();
            owner.activity.finish();
        } else {
            TitleBarController.showConfirmDialog(owner, owner.activity.getResources().getString(R.string.notice_exit_show_message));
        }
    }
}
