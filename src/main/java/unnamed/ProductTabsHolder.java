package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

import java.util.ArrayList;

/**
 * Pairs three web-view tabs (detail, evaluate, seller) with their label buttons and hands them to
 * TabController. Tab 0, detail, starts current.
 */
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

	public ProductTabsHolder(ViewGroup paramViewGroup,
			Activity paramActivity, Handler paramHandler) {
		this.detailTabLayout = ((RelativeLayout) ((RelativeLayout) paramViewGroup
				.getChildAt(4)).getChildAt(0));
		this.evaluateTabLayout = ((RelativeLayout) ((RelativeLayout) paramViewGroup
				.getChildAt(4)).getChildAt(1));
		this.sellerTabLayout = ((RelativeLayout) ((RelativeLayout) paramViewGroup.getChildAt(4)).getChildAt(2));
		// Label children are not in tab order: detail is child 1, evaluate child 0, seller child
		// 2. The tab layouts are children 0, 1 and 2.
		ImageButton detaillabel = (ImageButton)((RelativeLayout) paramViewGroup.getChildAt(2)).getChildAt(1);
		ImageButton evaluatelabel = (ImageButton)((RelativeLayout) paramViewGroup.getChildAt(2)).getChildAt(0);
		ImageButton sellerlabel = (ImageButton)((RelativeLayout) paramViewGroup.getChildAt(2)).getChildAt(2);
		UrlMatchHandler detailhandler = new UrlMatchHandler(null);
		QuietCallback evaluatehandler = new QuietCallback(null);
		UrlMatchHandler sellerhandler = new UrlMatchHandler(null);
		this.detailTab = new WebViewPanel(this.detailTabLayout, paramActivity,"",detailhandler);
		this.evaluateTab = new WebViewPanel(this.evaluateTabLayout, paramActivity,"",evaluatehandler);
		this.sellerTab = new WebViewPanel(this.sellerTabLayout, paramActivity,"",sellerhandler);
		this.currentTab=0;
		// one icon array is shared by all three tab buttons
		int[] arrayOfInt = new int[2];
		this.tabItems = new ArrayList();
		arrayOfInt[0]=R.drawable.detail_tab_nm;
		arrayOfInt[1]=R.drawable.detail_tab_dw;
		Object[] arrayOfObject1 = new Object[2];
		// Only the detail button gets true, matching currentTab 0.
		arrayOfObject1[0] = new ToggleImageButton(detaillabel, arrayOfInt,true);
		arrayOfObject1[1] = this.detailTab;
		// Each entry is {button, panel}. The order of the adds gives the tab indexes 0 detail, 1
		// evaluate, 2 seller.
		this.tabItems.add(arrayOfObject1);

		arrayOfInt[0] = R.drawable.evaluate_tab_nm;
		arrayOfInt[1] = R.drawable.evaluate_tab_dw;
		Object[] arrayOfObject3 = new Object[2];
		arrayOfObject3[0] = new ToggleImageButton(evaluatelabel,
				arrayOfInt,false);

		arrayOfObject3[1] = this.evaluateTab;
		this.tabItems.add(arrayOfObject3);

		arrayOfInt[0] = R.drawable.seller_tab_nm;
		arrayOfInt[1] = R.drawable.seller_tab_dw;
		Object[] arrayOfObject2 = new Object[2];
		arrayOfObject2[0] = new ToggleImageButton(sellerlabel,
				arrayOfInt,false);
		arrayOfObject2[1] = this.sellerTab;
		this.tabItems.add(arrayOfObject2);
		this.tabManager = new TabController(this.tabItems,
				this.currentTab, paramActivity, paramHandler);
	}

	public void clearTabs() {
		this.tabManager.clearAll();
	}

	/**
	 * The URLs go in tab order: detail, evaluate, seller.
	 */
	public void setTabUrls(String url1, String url2, String url3) { // 3个标签，对应3个url
		ArrayList arrayList = new ArrayList();
		arrayList.add(url1);
		arrayList.add(url2);
		arrayList.add(url3);
		this.tabManager.updateUrls(arrayList);
	}

	public void pauseTabs() {
		this.tabManager.pauseAll();
	}

	public void showTabsProgress() {
		this.tabManager.showProgressAll();
	}
}
