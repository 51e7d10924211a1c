/*
 * Builds a paged list adapter for a numeric type code, each new adapter starting with an empty
 * item list and sharing the caller's context and handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.taobao.mid.category.CategoryAdapter;
import com.taobao.mid.searchlist.SearchListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterFactory {

	public static PagedDataSource createAdapter(int type, Context context,
			Handler handler) {

		PagedDataSource adapter = null;
		if (type == 1) {

			// 初始化adapter
			ArrayList items = new ArrayList();
			adapter = new CategoryAdapter(context, items, handler);

		} else if (type == 2) {
			ArrayList items = new ArrayList();
			adapter = new SearchListAdapter(context, items, handler);
		}
		// Any type other than 1 or 2 returns null, so callers must check the result.
		return adapter;
	}

}
