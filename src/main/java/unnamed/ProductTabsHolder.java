/*
 * Builds the three product tabs (detail, evaluate and seller), each a WebViewPanel paired with a
 * toggle button, and hands them to a TabController that does the switching. The constructor wires
 * everything from fixed child positions in the container. The other methods only forward to the
 * controller, and setTabUrls passes its three arguments in a fixed order.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

import java.util.ArrayList;

public class ProductTabsHolder {
	private AbstractPopupView detailTab;
	private ArrayList tabItems;
	private TabController tabManager;
	private RelativeLayout detailTabLayout;
	private RelativeLayout evaluateTabLayout;
	private RelativeLayout sellerTabLayout;
	private int currentTab = 0;
	private AbstractPopupView evaluateTab=null;
	private AbstractPopupView sellerTab=null;

	public ProductTabsHolder(ViewGroup container,
			Activity activity, Handler handler) {
		// Child 4 of the container holds the three tab bodies at indexes 0, 1 and 2.
		this.detailTabLayout = ((RelativeLayout) ((RelativeLayout) container
				.getChildAt(4)).getChildAt(0));
		this.evaluateTabLayout = ((RelativeLayout) ((RelativeLayout) container
				.getChildAt(4)).getChildAt(1));
		this.sellerTabLayout = ((RelativeLayout) ((RelativeLayout) container.getChildAt(4)).getChildAt(2));
		// Child 2 holds the buttons in a different order: detail is at index 1, evaluate at index
		// 0 and seller at index 2.
		ImageButton detaillabel = (ImageButton)((RelativeLayout) container.getChildAt(2)).getChildAt(1);
		ImageButton evaluatelabel = (ImageButton)((RelativeLayout) container.getChildAt(2)).getChildAt(0);
		ImageButton sellerlabel = (ImageButton)((RelativeLayout) container.getChildAt(2)).getChildAt(2);
		UrlMatchHandler detailhandler = new UrlMatchHandler(null);
		QuietCallback evaluatehandler = new QuietCallback(null);
		UrlMatchHandler sellerhandler = new UrlMatchHandler(null);
		this.detailTab = new WebViewPanel(this.detailTabLayout, activity,"",detailhandler);
		this.evaluateTab = new WebViewPanel(this.evaluateTabLayout, activity,"",evaluatehandler);
		this.sellerTab = new WebViewPanel(this.sellerTabLayout, activity,"",sellerhandler);
		this.currentTab=0;
		// one icon array is shared by all three tab buttons
		int[] icons = new int[2];
		this.tabItems = new ArrayList();
		icons[0]=R.drawable.detail_tab_nm;
		icons[1]=R.drawable.detail_tab_dw;
		// Each tab item is an Object array of button then panel; only the detail button starts
		// selected, matching currentTab 0.
		Object[] detailItem = new Object[2];
		detailItem[0] = new ToggleImageButton(detaillabel, icons,true);
		detailItem[1] = this.detailTab;
		this.tabItems.add(detailItem);

		// These writes replace the detail icon ids in the same array the detail button was given.
		icons[0] = R.drawable.evaluate_tab_nm;
		icons[1] = R.drawable.evaluate_tab_dw;
		Object[] evaluateItem = new Object[2];
		evaluateItem[0] = new ToggleImageButton(evaluatelabel,
				icons,false);

		evaluateItem[1] = this.evaluateTab;
		this.tabItems.add(evaluateItem);

		icons[0] = R.drawable.seller_tab_nm;
		icons[1] = R.drawable.seller_tab_dw;
		Object[] sellerItem = new Object[2];
		sellerItem[0] = new ToggleImageButton(sellerlabel,
				icons,false);
		sellerItem[1] = this.sellerTab;
		this.tabItems.add(sellerItem);
		// TabController receives the item list with index 0 as the starting tab.
		this.tabManager = new TabController(this.tabItems,
				this.currentTab, activity, handler);
	}

	public void clearTabs() {
		this.tabManager.clearAll();
	}

	/**
	 * TabController turns the item id, user type and user id into the detail, evaluate and seller
	 * tab URLs.
	 */
	public void setTabUrls(String itemId, String userType, String userId) { // 3个标签，对应3个url
		// The order matters: item id, then user type, then user id.
		ArrayList arrayList = new ArrayList();
		arrayList.add(itemId);
		arrayList.add(userType);
		arrayList.add(userId);
		this.tabManager.updateUrls(arrayList);
	}

	public void pauseTabs() {
		this.tabManager.pauseAll();
	}

	public void showTabsProgress() {
		this.tabManager.showProgressAll();
	}
}
