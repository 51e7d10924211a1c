package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	
	final TitleBarController searchActivity;
	
	SearchTextWatcher(TitleBarController searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		searchActivity.keyword = searchActivity.searchEditText.getText().toString();
		if (searchActivity.keyword.length() > 0) {
			// A false shouldShowHistory skips one suggestion lookup. It is set back to true below,
			// so it affects only the next change.
			if (searchActivity.shouldShowHistory) {
				searchActivity.suggestAdapter.startSearchAssocWord(searchActivity.keyword);
			}
		}
		else {
			searchActivity.suggestAdapter.stopSearchAssocWord();

			String query = searchActivity.searchEditText.getText().toString().trim();
			// Empty input shows recent keywords if there are any, and hides the list otherwise.
			if (searchActivity.suggestAdapter.getRecnetKeywordSize() > 0) {
				searchActivity.showSuggestionList();
				searchActivity.suggestAdapter.updateListWhenNull();
			}
			else {
				searchActivity.hideSuggestionList();
			}
		}
		searchActivity.shouldShowHistory = true;
	}

}
