/*
 * Base for menu entries. Subclasses supply the title, subtitle, description and Intent, while the
 * view type defaults to 1 and the icon to backbutton_nm.
 */
package unnamed;

import android.content.Intent;

import com.taobao.mid.R;

public abstract class MenuItem {

    /**
     * 用于VIEWTYPE
     */
    public int getViewType() {
        return 1;
    }

    public abstract String getTitle();
    public abstract String getSubtitle();
    public abstract Intent createIntent();

    public int getIconResId() {
        return R.drawable.backbutton_nm;
    }

    public abstract String getDescription();

}
