/*
 * Holds the row views of a search list item for reuse; the second constructor argument is ignored.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.mid.searchlist.SearchListAdapter;

public class SearchListViewHolder {

	public ImageView image;
	public TextView title;
	public TextView subtitle;
	public TextView price;
	public ImageView badge;
	final SearchListAdapter adapter;

	public SearchListViewHolder(SearchListAdapter adapter, Object unused) {
		this.adapter = adapter;
	}

}
