/*
 * Drives a list footer with three states, loading, result and end, held as the first three
 * children of the searchfooter layout. Each show method makes exactly one of them visible and
 * records the state, while show and hide toggle the whole parent layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

public class SearchFooter {
    // 状态含义：0：正在加载；1：加载完成；2：全部加载完成。
    private int state;
    private RelativeLayout container;
    private View stateLoading;
    private View stateResult;
    private View stateEnd;
    private Animation showAnim;
    private Animation hideAnim;
    private View parent;

    public SearchFooter(Context context, int layoutId,
            RelativeLayout parentLayout) {
        // With a parent given, inflate attaches the layout and returns the parent, so the footer
        // is looked up inside it; the layout must hold a RelativeLayout with that id and at least
        // three children.
        this.container = ((RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                layoutId, parentLayout).findViewById(R.id.searchfooter));
        this.stateLoading = this.container.getChildAt(0);
        this.stateResult = this.container.getChildAt(1);
        this.stateEnd = this.container.getChildAt(2);
        this.stateLoading.setVisibility(View.VISIBLE);
        this.stateResult.setVisibility(View.INVISIBLE);
        this.stateEnd.setVisibility(View.INVISIBLE);
        this.state = 0;
        this.showAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        this.hideAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        // Fill-after keeps each animation's final frame once it ends.
        this.showAnim.setFillAfter(true);
        this.hideAnim.setFillAfter(true);
        this.parent = parentLayout;
    }

    public void showLoading() {
        this.stateLoading.setVisibility(View.VISIBLE);
        this.stateResult.setVisibility(View.INVISIBLE);
        this.stateEnd.setVisibility(View.INVISIBLE);
        // Only showLoading also reveals the parent; showResult and showEnd leave its visibility
        // alone.
        this.parent.setVisibility(View.VISIBLE);
        this.state = 0;
    }

    public void showResult() {
        this.stateLoading.setVisibility(View.INVISIBLE);
        this.stateResult.setVisibility(View.VISIBLE);
        this.stateEnd.setVisibility(View.INVISIBLE);
        this.state = 1;
    }

    public void showEnd() {
        this.stateLoading.setVisibility(View.INVISIBLE);
        this.stateResult.setVisibility(View.INVISIBLE);
        this.stateEnd.setVisibility(View.VISIBLE);
        this.state = 2;
    }

    public void show() {
        // Only an INVISIBLE parent is shown; a GONE one stays gone.
        if (this.parent.getVisibility() == View.INVISIBLE) {
            this.parent.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // INVISIBLE keeps the footer's space in the layout.
        if (this.parent.getVisibility() == View.VISIBLE) {
          this.parent.setVisibility(View.INVISIBLE);
        }
    }
}
