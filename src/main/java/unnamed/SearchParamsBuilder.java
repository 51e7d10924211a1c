package unnamed;

import android.util.Log;

import com.taobao.mid.SearchListActivity;

import java.util.HashMap;
import java.util.Map;

public class SearchParamsBuilder {
	/**
	 * The query comes from GlobalState.currentValue, or from SearchListActivity.sechEditText when
	 * that is null. catId is left out when null, and pages are always 10 items.
	 */
	public static final Map buildSearchParams(String paramString1,
			String paramString2) {
			Map API_PARAMS = new HashMap();
			String tempstr = GlobalState.currentValue;
			if (tempstr == null)
				tempstr=SearchListActivity.sechEditText;
			Log.i("tempstr--------------------------------------------",tempstr);
			API_PARAMS.put("q",UrlCoder.encode(tempstr, "UTF-8"));			
			if (paramString1 != null)
			API_PARAMS.put("catId", paramString1);
			API_PARAMS.put("nextIndex", paramString2);
			API_PARAMS.put("pageSize", "10");
		return API_PARAMS;
	}
}
