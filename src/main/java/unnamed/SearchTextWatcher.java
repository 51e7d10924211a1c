/*
 * Keeps the owner's keyword in step with the search box: typing starts a suggestion lookup, and
 * clearing the box stops it, then shows recent keywords if there are any and otherwise hides the
 * list.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	
	final TitleBarController owner;
	
	SearchTextWatcher(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.keyword = owner.searchEditText.getText().toString();
		if (owner.keyword.length() > 0) {
			if (owner.shouldShowHistory) {
				owner.suggestAdapter.startSearchAssocWord(owner.keyword);
			}
		}
		else {
			owner.suggestAdapter.stopSearchAssocWord();

			String query = owner.searchEditText.getText().toString().trim();
			if (owner.suggestAdapter.getRecnetKeywordSize() > 0) {
				owner.showSuggestionList();
				owner.suggestAdapter.updateListWhenNull();
			}
			else {
				owner.hideSuggestionList();
			}
		}
		// Reset after each change, so clearing the flag suppresses the lookup for one change only.
		owner.shouldShowHistory = true;
	}

}
