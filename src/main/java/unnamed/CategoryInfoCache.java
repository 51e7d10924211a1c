/*
 * Holds category filter choices in two places: an in-memory map and a private SharedPreferences
 * file named "categoryinfo". getInstance builds the single instance with the first Context it gets
 * and ignores the Context on later calls. saveSort stores any key in the map and, for "sort", also
 * persists the value's position in Popup_sort_Filter.order_array as "ListSequencing". clearAll
 * wipes both stores, while remove touches only the map.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.mid.searchfilter.Popup_sort_Filter;

import java.util.HashMap;
import java.util.Map;

public class CategoryInfoCache {
  private static CategoryInfoCache instance = null;
  private SharedPreferences prefs;
  private Map cache = null;
  private Context context;

  protected CategoryInfoCache(Context context) {
    super();
    prefs = context.getSharedPreferences("categoryinfo", Context.MODE_PRIVATE);
    cache = new HashMap();
    this.context = context;
  }

  public static CategoryInfoCache getInstance(Context context) {
    if (instance == null) {
      instance = new CategoryInfoCache(context);
    }
    return instance;
  }

  public void clearAll() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    // commit writes to storage before returning, and the in-memory map is emptied after it.
    editor.commit();
    if (cache != null) {
      cache.clear();
    }
  }

  public void remove(String key) {
    if (cache.containsKey(key)) {
      cache.remove(key);
    }

  }

  public void saveInt(String key, int value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public void saveSort(String key, String value) {
    if (cache != null) {
      cache.put(key, value);
    }
    // key and value must be non-null, since equals is called on them. A value equal to
    // order_array[2] stores ListSequencing = 2. A value matching none of indexes 0 to 4 stores
    // nothing, so the previous int stays.
    if (key.equals("sort")) { // sequence
      if (value.equals(Popup_sort_Filter.order_array[0]))
        saveInt("ListSequencing", 0);
      else if (value.equals(Popup_sort_Filter.order_array[1]))
        saveInt("ListSequencing", 1);
      else if (value.equals(Popup_sort_Filter.order_array[2]))
        saveInt("ListSequencing", 2);
      else if (value.equals(Popup_sort_Filter.order_array[3]))
        saveInt("ListSequencing", 3);
      else if (value.equals(Popup_sort_Filter.order_array[4]))
        saveInt("ListSequencing", 4);
    }

  }

  public Map getCache() {
    return cache;
  }
}
