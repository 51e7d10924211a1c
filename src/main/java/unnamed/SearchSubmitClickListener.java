/*
 * Runs the owner's search with the search box text trimmed of surrounding whitespace; an empty box
 * still calls doSearch with an empty string.
 */
package unnamed;

import android.view.View;

class SearchSubmitClickListener implements View.OnClickListener {

    final TitleBarController owner;

    SearchSubmitClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(View v) {
        String keyword = owner.searchEditText.getText().toString().trim();

        owner.doSearch(keyword);
    }

}
