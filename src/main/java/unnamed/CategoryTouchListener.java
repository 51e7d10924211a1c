/*
 * Keeps a RootCategory, and onTouch reads the action and returns false, so the touch is never
 * consumed and normal view handling goes on.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.taobao.mid.category.RootCategory;

public class CategoryTouchListener implements View.OnTouchListener {
  final RootCategory category;

  public CategoryTouchListener(RootCategory category) {
    this.category = category;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    event.getAction();
    return false;
  }
}
