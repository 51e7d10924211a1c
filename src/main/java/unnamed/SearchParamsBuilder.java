/*
 * Builds the search request parameters. The query comes from GlobalState, or from the search
 * activity's text when that is null, and is URL-encoded as UTF-8. catId is optional, and nextIndex
 * and a fixed page size of 10 are added.
 */
package unnamed;

import android.util.Log;

import com.taobao.mid.SearchListActivity;

import java.util.HashMap;
import java.util.Map;

public class SearchParamsBuilder {
	public static final Map buildSearchParams(String catId,
			String nextIndex) {
			Map API_PARAMS = new HashMap();
			String query = GlobalState.currentValue;
			if (query == null)
				query=SearchListActivity.sechEditText;
			Log.i("tempstr--------------------------------------------",query);
			API_PARAMS.put("q",UrlCoder.encode(query, "UTF-8"));			
			if (catId != null)
			API_PARAMS.put("catId", catId);
			API_PARAMS.put("nextIndex", nextIndex);
			API_PARAMS.put("pageSize", "10");
		return API_PARAMS;
	}
}
