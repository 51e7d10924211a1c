/*
 * On click, turns suggestions on, then shows or hides the list. For an empty trimmed keyword the
 * choice depends on whether any recent keywords exist, and the list is refilled from them.
 * Otherwise the list shows only when the current list has entries.
 */
package unnamed;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {

	final TitleBarController owner;

	SearchButtonClickListener(TitleBarController titleBarController) {
		this.owner = titleBarController;
	}

	public void onClick(View view) {
		owner.showSuggestions = true;
		String searchedKeyword = owner.searchEditText.getText().toString()
				.trim();
		if (searchedKeyword != null && searchedKeyword.equals("")) {
			int size = owner.suggestAdapter.getRecnetKeywordSize();
			if (size > 0) {
				owner.showSuggestionList();
				owner.suggestAdapter.updateListWhenNull();
			} else {
				owner.hideSuggestionList();
			}
		} else {
			int size = owner.suggestAdapter.getCurrentListSize();
			if (size == 0) {
				owner.hideSuggestionList();
			} else {
				owner.showSuggestionList();
			}
		}
	}

}
