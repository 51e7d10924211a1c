/*
 * Row binder for a SimpleAdapter that binds two views itself and returns false for all other
 * views, so SimpleAdapter applies its default binding to them. slider_view_layout takes data as a
 * background resource id, or transparent when data is null. slider_img takes data as a
 * BitmapDrawable, and null clears the image.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.taobao.mid.R;
import com.taobao.mid.searchlist.SearchListAdapter;

public class SearchListViewBinder implements SimpleAdapter.ViewBinder {
  final SearchListAdapter adapter;

  public SearchListViewBinder(SearchListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public boolean setViewValue(View view, Object data, String textRepresentation) {
    boolean result = false;
    if (view.getId() == R.id.slider_view_layout) { //背景资源，为空时透明
      if (data != null) {
        // data must be an Integer resource id, or this cast throws.
        view.setBackgroundResource(((Integer) data).intValue());
        result = true;
      } else {
        view.setBackgroundResource(R.color.transparent);
        result = true;
      }
    } else if (view.getId() == R.id.slider_img) { // viewpage背景图
      ((ImageView) view).setImageDrawable((BitmapDrawable) data);
      result = true;
    }
    return result;
  };
}
