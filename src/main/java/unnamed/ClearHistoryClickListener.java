/*
 * Calls the suggestion adapter's two keyword-removal methods, then hides the suggestion list when
 * the trimmed search text is empty or the adapter reports no items left; otherwise the list stays
 * open.
 */
package unnamed;

import android.view.View;

class ClearHistoryClickListener implements View.OnClickListener {

    final TitleBarController owner;

    ClearHistoryClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(View v) {
        owner.suggestAdapter.removeKeyword();
        owner.suggestAdapter.removeAllRecnetKeywordToList();
        String currentKeyword = owner.searchEditText.getText().toString().trim();
        if (((currentKeyword != null) && currentKeyword.equals("")) || (owner.suggestAdapter.getCurrentListSize() == 0)) {
            owner.hideSuggestionList();
        }
    }
}
