/*
 * Loads the page-transition animations once into public static fields: slide and push animations
 * come from resources, and 3D rotations are built in code. Only the constructor assigns these
 * fields, so getInstance must run before any of them is read. The application class's static
 * context must already be set at that point.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

public class PageAnimations {
	public static Animation flipAnimation;
	public static Animation flipForwardIn;
	public static Animation flipBackIn;
	public static Animation flipForwardOut;
	public static Animation flipBackOut;
	public static Animation slideRightIn;
	public static Animation pushBottomOut;
	public static Animation pushBottomIn;
	public static Animation slideRightInAlt;
	public static Animation slideLeftIn;
	public static Animation slideRightOut;
	public static Animation slideLeftOut;

	private PageAnimations() {
		slideRightIn = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_right_in);
		pushBottomOut = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_bottom_out);
		pushBottomIn = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_bottom_in);
		// A separate object loaded from the same resource as slideRightIn, so the two can run
		// independently.
		slideRightInAlt = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_right_in);
		slideLeftIn = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_left_in);
		slideRightOut = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_right_out);
		slideLeftOut = AnimationUtils.loadAnimation(TaoApplication.context,
				R.anim.push_left_out);
		flipAnimation = new Rotate3dAnimation(90, 0, 0, 0, 300, 250);
		// The first flip runs for 1200 ms; the four flips below each run for 500 ms.
		flipAnimation.setDuration(1200);

		flipForwardIn = new Rotate3dAnimation(0, 90, 0, 0, 0, 0);
		flipBackIn = new Rotate3dAnimation(-90, 0, 0, 0, 0, 0);
		flipForwardIn.setDuration(500);
		flipBackIn.setDuration(500);

		flipForwardOut = new Rotate3dAnimation(0, -90, 0, 0, 0, 0);
		flipBackOut = new Rotate3dAnimation(90, 0, 0, 0, 0, 0);
		flipForwardOut.setDuration(500);
		flipBackOut.setDuration(500);
	}

	/**
	 * Creates the single instance on the first call; later calls return it without reloading
	 * anything.
	 */
	public static PageAnimations getInstance() {
		if (instance == null) {
			instance = new PageAnimations();
		}
		return instance;
	}

	private static PageAnimations instance = null;
}
