/*
 * Shows an item's images in a popup gallery with a row of index dots beneath. The constructor
 * finds the views, shows a loading text and shows the popup at once. It also starts an
 * ImageLoadTask on a new thread, with an HttpFetcher whose parser is an ItemImagesProvider for the
 * item id. handleMessage runs on the thread that created the Handler. Code 1 adds one drawable and
 * code 3 reveals the gallery and builds arg1 dots with the first selected. Codes 2 and 5 swap the
 * loading text for a no-large-images or download-failed notice.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;
import com.taobao.mid.sublayout.ImageAdapter;

import java.util.ArrayList;
import java.util.Map;

public class DetailImagePopup implements Handler.Callback {
	private ImageAdapter imageAdapter;
	private int currentIndex;
	private LinearLayout indexLayout;
	private Gallery gallery;
	private TextView loadingText;
	private ArrayList images = new ArrayList();
	private Map dataMap;
	HttpFetcher loader;
	/**
	 * The Handler binds to the Looper of the constructing thread, so the constructor must run on a
	 * thread that has one, normally the UI thread, for handleMessage to touch views.
	 */
	Handler handler = new Handler(this);
	boolean ready;
	int imageCount;
	private View anchorView;
	public PopupWindow popup;
	private ItemImagesProvider source;

	/**
	 * These static accessors expose private state to other classes in the package; getImages
	 * returns the live list, so drawables added by case 1 appear in it directly.
	 */
	public static int getImageCount(DetailImagePopup detail) {
		return detail.imageCount;
	}

	public static int setCurrentIndex(DetailImagePopup detail, int index) {
		detail.currentIndex = index;
		return index;
	}

	public static int getCurrentIndex(DetailImagePopup detail) {
		return detail.currentIndex;
	}

	public static LinearLayout getIndexLayout(DetailImagePopup detail) {
		return detail.indexLayout;
	}

	public static ArrayList getImages(DetailImagePopup detail) {
		return detail.images;
	}

	public DetailImagePopup(View anchorLayout, Activity parentActivity, String itemid, ViewGroup mainView, PopupWindow pop, Map map) {
		super();
		this.indexLayout = (LinearLayout) mainView.findViewById(R.id.img_index);
		this.gallery = (Gallery) mainView.findViewById(R.id.img_gallery);
		this.loadingText = (TextView) mainView.findViewById(R.id.loading_text);
		this.loadingText.setText("读取中...");
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setVisibility(View.INVISIBLE);
		indexLayout.setVisibility(View.INVISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		// -1 means no dot is selected yet; case 3 sets it to 0 once the dots exist.
		currentIndex = -1;
		dataMap = map;
		loader = new HttpFetcher(null, null, parentActivity.getApplicationContext());
		source = new ItemImagesProvider(itemid);
		loader.setResolver(source);
		ready = true;
		anchorView = anchorLayout;
		new Thread(new ImageLoadTask(this)).start();
		pop.setFocusable(true);
		popup = pop;
		// Landscape places the popup 2 pixels above centre and portrait 33 pixels below; show
		// repeats the same offsets.
		if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pop.showAtLocation(anchorView, Gravity.CENTER, 0, -2);
		} else {
			pop.showAtLocation(anchorView, Gravity.CENTER, 0, 33);
		}
	}

	public void show() {
		if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			popup.showAtLocation(anchorView, Gravity.CENTER, 0, -2);
		} else {
			popup.showAtLocation(anchorView, Gravity.CENTER, 0, 33);
		}
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Identity comparison: true only for the very Map instance given to the constructor, not for
	 * an equal copy.
	 */
	public boolean matchesMap(Map map) {
		return map == dataMap;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				// msg.obj must be a BitmapDrawable, since the cast throws ClassCastException for
				// any other type.
				BitmapDrawable drawable = (BitmapDrawable) msg.obj;
				this.images.add(drawable);
				imageAdapter.notifyDataSetChanged();
				break;
			}
			case 2: {
				loadingText.setText("该商品未设置大图浏览！");
				break;
			}
			case 3: {
				imageAdapter.notifyDataSetChanged();
				loadingText.setVisibility(View.INVISIBLE);
				gallery.setVisibility(View.VISIBLE);
				indexLayout.setVisibility(View.VISIBLE);
				indexLayout.removeAllViews();
				// arg1 is the dot count and must be at least 1, because the first dot is selected
				// right after the loop.
				for (int i = 0; i < msg.arg1; i++) {
					ImageView imageView = new ImageView(TaoApplication.context);
					imageView.setBackgroundResource(R.drawable.index_nm);
					indexLayout.addView(imageView);
				}
				currentIndex = 0;
				ImageView indexImageView = (ImageView) indexLayout.getChildAt(0);
				indexImageView.setBackgroundResource(R.drawable.index_select);
				break;
			}
			case 5: {
				loadingText.setText("图片下载失败！");
				break;
			}
		}
		// Returning false lets the plain Handler's own handleMessage run too, which adds nothing
		// here.
		return false;
	}
}
