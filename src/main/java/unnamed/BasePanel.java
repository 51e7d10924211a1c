/*
 * Abstract base for a screen section bound to a view that already sits in the activity's layout,
 * found by id in the constructor. Subclasses supply init, load, onDestroy and the night switch.
 * show calls load whenever isLoad is still false, and nothing here sets isLoad, so a subclass sets
 * it to load only once. isShowing is true only while the panel is both shown (show/hiden) and
 * resumed (onResume/onPause).
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public abstract class BasePanel {
  /** activity实例 */
  private Activity parentActivity = null;
  /** 当前panel需要展示的view */
  private View layoutView = null;
  /** 是否正在显示 */
  private boolean isShowing = false;
  /** 是否显示 */
  private boolean isVisibility = false;
  /** 将要展示 */
  private boolean toBeShow = false;

  protected boolean isLoad;

  public static int pressed_scroll_index;

  public BasePanel(int layoutResId, Activity act) {
    parentActivity = act;
    // The activity must already have its content view set, because findViewById searches that view
    // and returns null for an id it does not hold.
    layoutView = parentActivity.findViewById(layoutResId);
  }

  /**
   * 初始化
   */
  public abstract void init();

  /**
   * 显示当前的视图
   */
  public void show() {
    // 判断第一次显示逻辑是否执行
    if (!isLoad) {
      load();
    }
    this.isVisibility = true;
  }

  public void hiden() {
    this.isVisibility = false;
  }

  public abstract void setNightmallSwitcher(boolean onOff);

  public boolean isShowing() {
    // Both flags start false, so a new panel reports not showing until show and onResume have each
    // been called.
    return isVisibility && (isShowing);
  }

  /**
   * 返回当前panel的布局视图
   */
  public View toView() {
    return layoutView;
  }

  public abstract void load();

  public Activity getActivity() {
    return parentActivity;
  }

  public View findViewById(int id) {
    return parentActivity.findViewById(id);
  }

  /**
   * The empty hook methods below do nothing unless a subclass overrides them.
   */
  public void StartGetRecomword() {

  };

  public void StopGetRecomword() {

  };

  public void onConfigurationChanged(Configuration newConfig) {
    
  }

  public void portraiteLayoutConfig() {
    
  }

  public void landscapeLayoutConfig() {
    
  }

  public void updateHorizontalSpacing() {

  }

  public void onResume() {
    isShowing = true;
  }

  public void onPause() {
    isShowing = false;
  }

  public void setToBeShow(boolean toBeShow) {
    this.toBeShow = toBeShow;
  }

  public abstract void onDestroy();
}
