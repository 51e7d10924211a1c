/*
 * Shows a drop-down popup for choosing a search category across three panes: the root list, a
 * first sub-level and a second sub-level. RootCategory and the two SubCategory loaders fill the
 * lists and post clicks to this popup's own Handler. Its handleMessage switches panes, starts
 * loading the next level, and dismisses the popup on a final pick. Root picks and final picks are
 * sent to the parent handler as message 145 with the category id, and the anchor button then shows
 * the shortened category path.
 */
package unnamed;

import static unnamed.AppUtil.getMapValue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.R;
import com.taobao.mid.category.RootCategory;
import com.taobao.mid.category.SubCategory;

/*
 * 弹出 类目分页 对话框
 */
public class CategoryFilterPopup extends PopupPanel implements Handler.Callback {
	/**
	 * Inflates the layout into the second child of the parent view. Children 0, 1 and 2 of the
	 * container are the three panes, and several views are found by child position, so the
	 * layout's child order must stay as it is.
	 */
	public CategoryFilterPopup(Activity context, Handler handler, int buttonId) {
		super(context, handler, buttonId);
		activity = context;
		LayoutInflater inflator = LayoutInflater.from(context);
		RelativeLayout root = (RelativeLayout) getParentView().getChildAt(1);
		View view = inflator.inflate(R.layout.popup_category_filter, root);
		container = (RelativeLayout) view.findViewById(R.id.category_layout);
		firstPane = container.getChildAt(0);
		secondPane = container.getChildAt(1);
		thirdPane = container.getChildAt(2);

		list2Item = container.findViewById(R.id.list2item);
		titleRow = container.getChildAt(2);
		titleRow = (((RelativeLayout) titleRow).getChildAt(1));
		titleView = (TextView) container.findViewById(R.id.list2titletext);

		subTitleView = (TextView) ((RelativeLayout) ((RelativeLayout) container
				.getChildAt(2)).getChildAt(1)).getChildAt(1);
		firstList = (ListView) ((RelativeLayout) container.getChildAt(0))
				.getChildAt(2);
		secondList = (ListView) container.findViewById(R.id.List2);
		thirdList = (ListView) ((RelativeLayout) container.getChildAt(2))
				.getChildAt(3);
		dataManager = ForecastCache.getInstance(context
				.getApplicationContext());
		// The category loaders post to this handler, and this object is its callback, so their
		// messages arrive in handleMessage.
		mHandler = new Handler(this);

		rootCategory = new RootCategory(this.activity, firstList, mHandler);
		subCategoryOne = new SubCategory(this.activity, secondList, mHandler,
				secondPane, titleView);
		subCategoryTwo = new SubCategory(this.activity, thirdList, mHandler,
				thirdPane, subTitleView);

		list2Item.setOnClickListener(new PopupSecondItemListener(this));
		titleRow.setOnClickListener(new PopupFirstItemListener(this));

		View back = container.findViewById(R.id.list2back);
		back.setOnClickListener(new ShowHideClickListener(this));

		View close = container.findViewById(R.id.btn_all_category);
		close.setOnClickListener(new ResetCategoryClickListener(this));

		setChildHandler(mHandler);
		btn = (Button) context.findViewById(buttonId);
		super.setPopupSize(300, -1);
	}

	@Override
	public void ShowWindow() {
		// Drops the popup below the view with the relate id, shifted 85 left and 10 down. It then
		// reloads the root list from scratch, with a null category id and "0".
		this.getPopupWindow().showAsDropDown(
				activity.findViewById(this.getRelateID()), -85, 10);
		rootCategory.clear();
		showPane(0);
		rootCategory.setParam(SearchParamsBuilder.buildSearchParams(null,
				"0"));
		rootCategory.start();
	}

	/**
	 * Stores the pane in currentTab, which case 71 uses to build the path. A value other than 0, 1
	 * or 2 changes only currentTab.
	 */
	public void showPane(int pane) {
		currentTab = pane;
		if (pane == 0) {
			firstPane.setVisibility(View.VISIBLE);
			secondPane.setVisibility(View.GONE);
			thirdPane.setVisibility(View.GONE);
		} else if (pane == 1) {
			firstPane.setVisibility(View.GONE);
			secondPane.setVisibility(View.VISIBLE);
			thirdPane.setVisibility(View.GONE);
		} else if (pane == 2) {
			firstPane.setVisibility(View.GONE);
			secondPane.setVisibility(View.GONE);
			thirdPane.setVisibility(View.VISIBLE);
		}
	}

	public void setButtonTitle(String value, String obj) {
		// Message 145 carries the category id to the parent handler before the button text is
		// updated.
		Message msg = new Message();
		msg.what = 145;
		msg.obj = obj;
		parentHandler.sendMessage(msg);
		String newValue = value;
		if (AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics metr = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metr);
			// In portrait, the limit is one character per 100 pixels of display width. At width
			// 480 the limit is 4, so "Clothing" becomes "Clo...".
			int len = display.getWidth() / 100;
			if (value.length() > len) {
				newValue = value.substring(0, len - 1) + "...";
			}
			btn.setText(newValue);
		} else {
			// In landscape, the limit is 13 characters, and longer titles keep their first 12
			// characters plus "...".
			int len = 13;
			if (value.length() > len) {
				newValue = value.substring(0, 12) + "...";
			}
			btn.setText(newValue);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// A root category was picked. The first sub-level is reloaded unless its title already
		// shows this name; then the button is updated and pane 1 is shown.
		case 70:
			// 根类目被选中
			if (subCategoryOne != null
					&& ((String) titleView.getText()).equals(getMapValue(msg.obj,
							"name"))) {
			} else {
				subCategoryOne.clear();
				subCategoryOne.setSubTitle(getMapValue(msg.obj, "name"),
						getMapValue(msg.obj, "url"),
						getMapValue(msg.obj, "catId"));
				subCategoryOne.setParam( SearchParamsBuilder.buildSearchParams(
						getMapValue(msg.obj, "catId"), "0"));
				currentCatId = getMapValue(msg.obj, "catId");
				subCategoryOne.start();
			}

			setButtonTitle(getMapValue(msg.obj, "name"),
					getMapValue(msg.obj, "catId"));
			showPane(1);
			break;
		// A final pick. The popup closes and the name is prefixed with the title of the visible
		// pane. From pane 2, whose subtitle already holds "Clothing/Women", a pick gives
		// "Clothing/Women/Dresses".
		case 71:
			// 点击子类目
			getPopupWindow().dismiss();
			currentCatId = getMapValue(msg.obj, "catId");
			String cName = getMapValue(msg.obj, "name");
			if (currentTab == 1) {
				cName = titleView.getText() + "/" + cName;
			} else if (currentTab == 2) {
				cName = subTitleView.getText() + "/" + cName;
			}

			setButtonTitle(cName, getMapValue(msg.obj, "catId"));
			break;
		// Opens the second sub-level titled "root/name", skipping the reload when that title is
		// already shown. The button text is not changed here.
		case 72:
			// 显示下一级子类目
			if (subCategoryTwo != null
					&& ((String) subTitleView.getText()).equals(titleView
							.getText() + "/" + getMapValue(msg.obj, "name"))) {
			} else {
				subCategoryTwo.clear();
				subCategoryTwo.setSubTitle(
						titleView.getText() + "/"
								+ getMapValue(msg.obj, "name"),
						getMapValue(msg.obj, "url"),
						getMapValue(msg.obj, "catId"));
				subCategoryTwo
						.setParam(SearchParamsBuilder.buildSearchParams(
								getMapValue(msg.obj, "catId"), "0"));
				currentCatId = getMapValue(msg.obj, "catId");
				subCategoryTwo.start();
			}

			showPane(2);
			break;
		case MSG_SHOW:
			rootCategory.clear();
			showPane(0);
			rootCategory.setParam(SearchParamsBuilder.buildSearchParams(null,
					"0"));
			rootCategory.start();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void initialBtnState() {
		btn.setText("全类目");
	}

	@Override
	public void setWidth(Configuration newConfig) {
		String val = (String) btn.getText();
		if (val.length() > 8)
			btn.setText(val.subSequence(0, 7) + "...");
	}

	TextView titleView;
	TextView subTitleView;
	private ListView firstList;
	private ListView secondList;
	private ListView thirdList;
	private RelativeLayout container;
	View firstPane;
	View secondPane;
	private View thirdPane;
	private View list2Item;
	private View titleRow;
	private Activity activity;
	private Handler mHandler;
	private int[] tempIndexes = new int[7];
	/**
	 * Static, so all instances share it, and each construction assigns it again.
	 */
	public static ForecastCache dataManager;
	/**
	 * Index of the pane last shown by showPane.
	 */
	private int currentTab;

	private RootCategory rootCategory;
	SubCategory subCategoryOne, subCategoryTwo;

	String currentCatId;

	Button btn;

}
