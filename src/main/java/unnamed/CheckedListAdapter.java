/*
 * ArrayAdapter over a string array that marks one row as selected. It shows the row's second child
 * on that row and hides it on every other row. setSelectedIndex only stores the index, and rows
 * already drawn keep their old mark until getView binds them again.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taobao.mid.R;

public class CheckedListAdapter extends ArrayAdapter {
  /**
   * 当前列表从属的activiry
   */
  private Activity activity;
  /**
   * 显示的列表
   */
  private String[] items;
  /**
   * 表行布局的id
   */
  private int layoutId;
  /**
   * 当前选中条目索引
   */
  private int selectedIndex;

  /**
   * 构造函数
   * 
   * @param textViewResourceId
   *          表行布局ID
   * @param objects
   *          表项数据
   */
  @SuppressWarnings("unchecked")
  public CheckedListAdapter(Activity activity, int textViewResourceId, String[] objects) {
    super(activity, textViewResourceId, objects);
    this.activity = activity;
    this.items = objects;
    this.layoutId = textViewResourceId;
    // Row 0 is marked until setSelectedIndex is called.
    this.selectedIndex = 0;
  }

  public void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    if (v == null) {
      v = activity.getLayoutInflater().inflate(layoutId, null);
      // New rows find the text by R.id.text, but recycled rows reach it as the first child of the
      // root's first child, so the row layout must make these the same TextView.
      TextView textView = (TextView) v.findViewById(R.id.text);
      textView.setText(items[position]);
      //选中条目则显示文本后边的选中符号--图片...
      if (selectedIndex != position) {
        ((ViewGroup) v).getChildAt(1).setVisibility(View.INVISIBLE);
      } else {
        ((ViewGroup) v).getChildAt(1).setVisibility(View.VISIBLE);
      }
    } else {
      //复用的视图重新设置文本和选中符号
      TextView textView = (TextView) ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0);
      textView.setText(items[position]);
      // The row root must be a ViewGroup whose child at index 1 is the check mark. INVISIBLE keeps
      // its space, so the text does not shift between rows.
      if (selectedIndex != position) {
        ((ViewGroup) v).getChildAt(1).setVisibility(View.INVISIBLE);
      } else {
        ((ViewGroup) v).getChildAt(1).setVisibility(View.VISIBLE);
      }
    }
    return v;
  }
}
