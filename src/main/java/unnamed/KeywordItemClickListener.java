/*
 * Handles a tap on a suggestion row. It takes the "keyword" entry of the row's map in the owner's
 * keywordList, strips the history prefix and writes it into the search box, or hides the list when
 * the box already holds it. It then moves the cursor to the end and runs the owner's search with
 * that keyword.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.mid.SearchSuggestAdapter;

import java.util.HashMap;

class KeywordItemClickListener implements AdapterView.OnItemClickListener {

    final TitleBarController owner;

    KeywordItemClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String keyword = null;
        HashMap map = (HashMap) owner.keywordList.get(position);
        keyword = (String) map.get("keyword");
        // Keywords may carry the history prefix, which is stripped before display and search.
        if ((keyword != null) &&(keyword.startsWith(SearchSuggestAdapter.his_prefix))) {
            keyword = keyword.substring(SearchSuggestAdapter.his_prefix.length());
        }
        String currentKeyword = owner.searchEditText.getText().toString().trim();
        // Equal text skips setText, so the box keeps its content; a null keyword never matches and
        // reaches setText and doSearch as null.
        if ((currentKeyword != null) && currentKeyword.equals(keyword)) {
            owner.hideSuggestionList();
        } else {
            owner.searchEditText.setText(keyword);
        }
        final Editable charSequence = owner.searchEditText.getText();
        Selection.setSelection(charSequence, charSequence.length());
        owner.doSearch(keyword);
    }

}
