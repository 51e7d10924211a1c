/*
 * Drives an item detail overlay inflated into a host layout: it fills the title, price, tags and a
 * two-faced image from a map of item data, animates the overlay open from the selected item's
 * position, and closes it with a fade. Clicks and internal messages both lead into one Handler,
 * whose handleMessage switch handles closing (2010), leaving the buy page (150), loading the page
 * (4), setting tab URLs (3) and favorite results. Navigation requests go out through the outer
 * handler, and pendingAction records the last one. The next showItem uses it to pick the flip
 * direction, and onAnimationEnd uses it to tell whether the fade was a close. positionPopup must
 * run before an animated showItem, since it sets the start and pivot fields that animation reads.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;
import com.taobao.mid.sublayout.DetailGridView;

import java.util.Map;

/**
 * Serves as its own Handler callback, click listener and animation listener, so handleMessage,
 * onClick and onAnimationEnd all share the fields below.
 */
public class ItemDetailView  implements Handler.Callback , View.OnClickListener, Animation.AnimationListener {
	
    /**
     * Root of the inflated frame; child 0 gets this click listener and child 1 is the animated
     * detailContainer.
     */
    private RelativeLayout detailFrame;

    private View detailContainer;

    /**
     * detailContent and then browserLayout are inflated into this flipper; btn_buy and buy_webview
     * show child 1, and message 150 returns to child 0.
     */
    private ViewFlipper mainFlipper;

    private RelativeLayout detailContent;

    private RelativeLayout browserLayout;

    private Button prevItemButton;

    private Button nextItemButton;

    /**
     * Holds two image faces, each a RelativeLayout whose child 0 is an ImageView; showItem draws
     * the new picture on one face and brings it forward to animate a flip.
     */
    private ViewFlipper imageFlipper;

    private Button communicateButton;

    private Button buyButton;

    private TextView titleView;

    private TextView priceView; 

    private TextView locationView;

    private WwChatPopup communicateHelper;

    private TextView postageView;

    private TextView soldView;

    private TextView typeView;
    
    private BrowserPanel browserHelper;
    
    private ProductTabsHolder tabsHolder;

    private ViewFlipper contentFlipper;
    
    Activity activity;

    /**
     * Created with this object as callback and passed to BrowserPanel, ProductTabsHolder and
     * DetailGridView, so messages they post to it are handled in handleMessage.
     */
    Handler handler;
    
    private ViewGroup popupLayout;
    
    PopupWindow imagePopup;
    
    // 登录完成后需要继续收藏
    private boolean pendingFavorite;
    
    /**
     * True while the browser page of mainFlipper is shown for buying; it decides whether a mask
     * tap closes the detail or only returns from the buy page.
     */
    private boolean buyMode;
    // 收藏结果的消息码
    private final int favoriteMessageCode = 625;
    
    /**
     * Read by the favorite case in handleMessage: selected means success, otherwise value holds
     * the login prompt, a message to show, or null.
     */
    StateHolder favoriteResult;
    
    // 未登录的提示
    private final String loginPrompt = "请登录后操作";
    
    // 展开动画的参数
    private int fromX;
    private int toX;
    private int fromY; 
    private int toY;
    /**
     * The pivot is in the container's own coordinates, 0 or its width or height, so the scale
     * grows out of the corner nearest the selected item.
     */
    private int pivotX;
    private int pivotY;

    // 收起详情时的淡出动画
    private Animation fadeAnimation;
    
    // 外面一层的Handler
    private Handler outerHandler;
    
    // 最近一次发给外层的更新请求
    private int pendingAction;
    
    private DetailGridView gridView;
    /**
     * Set from itemData's item_id each time a favorite is requested or deferred until login.
     */
    String pendingItemId;
    
    /**
     * True while the detail area is enlarged by the zoom button; back_webview, buy_webview and the
     * close message 2010 reset it.
     */
    private boolean zoomed;
    
    // 当前宝贝的数据
    private Map itemData;
    
    // 图片在正反面的标记
    private boolean imageFlipped = true;
    
    // 当前显示的图片位置
    private int currentImageIndex = -1;
    
    // 点击大图显示出来的大图片浏览器
    private DetailImagePopup imageViewer;
    
    /**
     * Views are found mostly by child position, so the constructor depends on the exact child
     * order of sublayout_frame, search_detail_layout and detail_text_content; reordering children
     * there breaks the casts below. It creates a Handler for the current thread, so it must run on
     * a thread that has a Looper.
     */
    public ItemDetailView(Activity hostActivity, Handler outerHandler, RelativeLayout layout, SimpleAdapter adapter) {
    	activity = hostActivity;
    	this.outerHandler = outerHandler;
    	handler = new Handler(this);

    	// The fade reports to this object, and onAnimationEnd finishes closing the overlay once it
    	// ends.
    	fadeAnimation = AnimationUtils.loadAnimation(TaoApplication.context, R.anim.fade);
    	fadeAnimation.setAnimationListener(this);
    	LayoutInflater inflater = LayoutInflater.from(hostActivity);

    	detailFrame =  (RelativeLayout) inflater.inflate(R.layout.sublayout_frame, layout, true).findViewById(R.id.detail_frame);
    	detailContainer = detailFrame.getChildAt(1);
    	// Child 1 of the frame is the animated container, and its first child is the flipper that
    	// holds the detail page and the browser page.
    	mainFlipper = (ViewFlipper)((RelativeLayout)detailFrame.getChildAt(1)).getChildAt(0);
    	detailContent = (RelativeLayout) inflater.inflate(R.layout.search_detail_layout, mainFlipper, true).findViewById(R.id.detail_content);
    	browserLayout = (RelativeLayout) inflater.inflate(R.layout.browser, mainFlipper, true).findViewById(R.id.browser_layout);
    	browserHelper = new BrowserPanel(hostActivity, browserLayout, null, handler);
    	// 初始化UI引用
    	prevItemButton = (Button) ((RelativeLayout)detailContent.getChildAt(0)).getChildAt(0);
    	nextItemButton = (Button) ((RelativeLayout)detailContent.getChildAt(0)).getChildAt(1);
    	titleView = (TextView) ((RelativeLayout)detailContent.getChildAt(0)).getChildAt(2);
    	// The second child holds the buy and chat buttons at positions 2 and 3.
    	buyButton = (Button)((RelativeLayout)detailContent.getChildAt(1)).getChildAt(2);
    	communicateButton = (Button)((RelativeLayout)detailContent.getChildAt(1)).getChildAt(3);
    	
    	tabsHolder = new ProductTabsHolder(detailContent, hostActivity, handler);
    	// The content flipper sits three levels down inside the second child; showItem shows its
    	// child 0 when an item changes without the open animation.
    	contentFlipper = (ViewFlipper)((RelativeLayout) ((RelativeLayout)detailContent.getChildAt(1)).getChildAt(1)).getChildAt(1);
    	RelativeLayout textLayout = (RelativeLayout) inflater.inflate(R.layout.detail_text_content, contentFlipper, true).findViewById(R.id.layout);
    	// Text views are taken by index from the inflated text layout; indexes 1 and 2 are not
    	// used here.
    	priceView = (TextView) textLayout.getChildAt(0);
    	locationView = (TextView) textLayout.getChildAt(3);
    	postageView = (TextView) textLayout.getChildAt(4);
    	soldView = (TextView) textLayout.getChildAt(5);
    	typeView = (TextView) textLayout.getChildAt(6);
    	imageFlipper = (ViewFlipper) detailContent.findViewById(R.id.detail_img);
    	
    	buyButton.setOnClickListener(this);
    	communicateButton.setOnClickListener(this);
    	nextItemButton.setOnClickListener(this);
    	prevItemButton.setOnClickListener(this);
    	
    	// 收起宝贝详情视图和外界同步
    	detailFrame.getChildAt(0).setOnClickListener(this);
    	detailFrame.findViewById(R.id.zoom).setOnClickListener(this);
    	detailFrame.findViewById(R.id.back_webview).setOnClickListener(this);
    	detailFrame.findViewById(R.id.buy_webview).setOnClickListener(this);
    	detailFrame.findViewById(R.id.close).setOnClickListener(this);
    	
    	// The popup content is inflated without a parent and given to a PopupWindow sized from
    	// dimension resources; a tap on that content goes to DismissClickListener.
    	popupLayout = (ViewGroup) inflater.inflate(R.layout.popup_detail_img, null, false).findViewById(R.id.popup_detail_img_layout);
    	imagePopup = new PopupWindow(popupLayout, (int)hostActivity.getResources().getDimension(R.dimen.detail_largeimg_width), (int)hostActivity.getResources().getDimension(R.dimen.detail_largeimg_height));
    	imagePopup.setFocusable(true);
    	Drawable backgroundPic = hostActivity.getResources().getDrawable(R.color.transparent);
    	imagePopup.setBackgroundDrawable(backgroundPic);
    	imagePopup.getContentView().setOnClickListener(new DismissClickListener(this));
    	
    	// A tap on the image reaches the detail_img branch of onClick, which opens the large image
    	// viewer.
    	imageFlipper.setOnClickListener(this);
    	
        // 收藏按钮
    	detailFrame.findViewById(R.id.save).setOnClickListener(this);
        
        // 分享按钮
    	detailFrame.findViewById(R.id.share).setOnClickListener(this);
        
          // 卖家通讯
        communicateHelper = new WwChatPopup(detailContent, communicateButton, hostActivity);


        // 创建GridView
        gridView = new DetailGridView(adapter, detailFrame, handler);

        
        zoomed = false;
        imageViewer = null;
    }
    
    /**
     * refreshLevel sets how much is redrawn: 1 only swaps the picture on the current image face, 2
     * only updates the tags, and any other value redraws everything. That full redraw schedules
     * tab loading and either plays the open animation (effect) or flips the image.
     */
    public void showItem(Map info, boolean nextPageEnabled, boolean prevPageEnabled, boolean effect, int refreshLevel, int index) {
    	// Tab progress shows on every call, including partial refreshes.
    	tabsHolder.showTabsProgress();
    	// itemData is replaced first, so showImage, updateItemTags and later messages all read the
    	// new item.
    	itemData = info;
    	
		if (refreshLevel == 1) {
			((ImageView)((RelativeLayout)imageFlipper.getChildAt(currentImageIndex)).getChildAt(0)).setImageDrawable((BitmapDrawable)info.get("pic"));
		}
    	else if (refreshLevel == 2) {
    		updateItemTags();
    	}
    	else {
    		// Tab URLs load 1500 ms later through message 3; the message carries this map, so case
    		// 3 can drop it by reference comparison if another item was shown in the meantime.
    		Message msg = new Message();
    		msg.what = 3;
    		msg.obj = itemData;
    		handler.sendMessageDelayed(msg, 1500);
        	// 设置翻页按钮是否显示
        	
        	setButtonsVisible(nextPageEnabled, prevPageEnabled);
        	
    		// 设置标题和简要信息
        	
        	titleView.setText((String)info.get("title"));
        	locationView.setText((String)info.get("location"));
        	
        	// The label prefix is stripped from the sold count; when the key is missing the view
        	// keeps the previous item's text.
        	String soldCount = (String)info.get("sold");
        	if (soldCount != null) 
        		soldView.setText(soldCount.replace("售出笔数：", ""));
        	
        	// Only userType "1" shows the mall badge; any other value, including null, hides it.
        	if ("1".equals(itemData.get("userType"))) {
    			detailFrame.findViewById(R.id.item_mall).setVisibility(View.VISIBLE);
    		} else {
    			detailFrame.findViewById(R.id.item_mall).setVisibility(View.GONE);
    		}
        	
        	// 更新标签
        	updateItemTags();
        	// 设置价格
        	// A mall item may come without a price: it shows an empty one.
        	String rawPrice = (info.get("price") == null ? "" : info.get("price").toString()).replaceAll("价格：", "");
        	// A promotion price takes priority over priceWithRate, and either one moves the
        	// stripped raw price into delete_price as the original price. Example: price 100 and
        	// promotion 88 show 88 in priceView and 100 inside the original-price text.
        	if (info.containsKey("promotion")&&info.get("promotion").toString().length()>0) {
        		((TextView)detailFrame.findViewById(R.id.delete_price)).setText("（原价:"+rawPrice+"元）");
        		detailFrame.findViewById(R.id.delete_price).setVisibility(View.VISIBLE);
        		priceView.setText((String)info.get("promotion"));
        	}
            else if (info.containsKey("priceWithRate")&&info.get("priceWithRate").toString().length()>0) {
      			((TextView)detailFrame.findViewById(R.id.delete_price)).setText("（原价:"+rawPrice+"元）");
        		detailFrame.findViewById(R.id.delete_price).setVisibility(View.VISIBLE);
    			priceView.setText((String)info.get("priceWithRate"));
    		} else {
    			// With no discount the raw price is shown, and delete_price becomes INVISIBLE, so
    			// it keeps its layout space.
    			priceView.setText(rawPrice);
    			detailFrame.findViewById(R.id.delete_price).setVisibility(View.INVISIBLE);
    		}

        	// The overlay becomes visible on the first image face, and the container scales from 0
        	// to 1 around the pivot while it moves from the fromX/fromY offset to its place, both
        	// over 700 ms, using the values from the last positionPopup call.
        	if (effect) {
        		detailFrame.setVisibility(View.VISIBLE);
				showImage(0);
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
				
				translateAnimation.setDuration(700);
				ScaleAnimation scaleAnimation = new ScaleAnimation(0,1,0,1,pivotX,pivotY); 
				scaleAnimation.setDuration(700);
				
				animationSet.addAnimation(scaleAnimation);
				animationSet.addAnimation(translateAnimation);
				detailContainer.startAnimation(animationSet);
        	} else {
        		// pendingAction 141 is set by the next button and 140 by the prev button, and they
        		// choose opposite flip animations; any other value leaves the image untouched.
        		// bringToFront moves a child to the end of the flipper's child list, so indexes 0
        		// and 1 name different faces after a flip, and imageFlipped records which
        		// arrangement is current.
        		contentFlipper.setDisplayedChild(0);
        		if (pendingAction == 141) {
					imageFlipper.setInAnimation(PageAnimations.getInstance().flipBackOut);
					imageFlipper.setOutAnimation(PageAnimations.getInstance().flipForwardOut);
    				if (!imageFlipped) {
    					showImage(0);
    					imageFlipper.getChildAt(1).bringToFront();
    					imageFlipped = true;
    				} else {	
    					showImage(1);
    					imageFlipper.getChildAt(0).bringToFront();
    				}	
		    	} else if (pendingAction == 140) {
		    		imageFlipper.setInAnimation(PageAnimations.getInstance().flipBackIn);
					imageFlipper.setOutAnimation(PageAnimations.getInstance().flipForwardIn);
		    		if (imageFlipped) {
    					showImage(1);
    					imageFlipper.getChildAt(1).bringToFront();
    					imageFlipped = false;
    				} else {	
    					showImage(0);
    					imageFlipper.getChildAt(0).bringToFront();
    				}	
		    	}
        	}
        	
    	}
    }
    
    
    /**
     * Draws the item picture on the given face, displays it and records the face in
     * currentImageIndex for refreshLevel 1; itemData must already be set.
     */
    public void showImage(int index) {
    	((ImageView)((RelativeLayout)imageFlipper.getChildAt(index)).getChildAt(0)).setImageDrawable((BitmapDrawable)itemData.get("pic"));
    	currentImageIndex = index;
    	imageFlipper.setDisplayedChild(index);
    }
    
    /**
     * 通知GridView显示哪一项为当前项
     * @param index 当前项的位置
     * @param animation true : 使用动画跳到指定项
     */
    public void setGridIndex(int index, boolean animation) {
    	gridView.setIndex(index, animation);
    }
    
    /** 当设备的方向发生变化后设置正确的位置 */
    public void applyConfiguration(Configuration config) {
    	// Margins come from portrait dimension resources, and any other orientation uses the
    	// landscape ones. An open chat dialog is shown again so it lays out for the new
    	// orientation.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)detailContainer.getLayoutParams();
    	if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
    			params.leftMargin = (int)activity.getResources().getDimension(R.dimen.detail_por_toLeft);
        		params.topMargin = (int)activity.getResources().getDimension(R.dimen.detail_por_toTop);
    	} else {
    		params.leftMargin = (int)activity.getResources().getDimension(R.dimen.detail_toLeft);
        	params.topMargin = (int)activity.getResources().getDimension(R.dimen.detail_toTop);
    	}
    	detailContainer.setLayoutParams(params);
    	
    	// 如果在聊天页面，要刷新
    	if (communicateHelper.isShowing())
    		communicateHelper.showDialog();
    }
    
    /**
     * Prepare to animate the product detail content
     * @param selectedItemCenter center point of selected product
     * @param statusBarHeight 加到纵坐标上的偏移
     */
    public void positionPopup(Point selectedItemCenter, int statusBarHeight) {
    	// 记录屏幕尺寸
    	AppUtil.displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    	// The display size is stored in the shared AppUtil fields that the quadrant test below
    	// reads.
    	AppUtil.displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)detailContainer.getLayoutParams();
    	Rect parent = new Rect();
    	detailFrame.getWindowVisibleDisplayFrame(parent);
    	// The horizontal split is half the display width, and the vertical split is half of the
    	// height less this offset. Example: width 1280, height 800 and frame top 25 give an offset
    	// of 85 and splits at x 640 and y (800-85)/2 = 357. The four branches below cover every
    	// point, so exactly one runs.
    	int statusBarOffset = parent.top + 60;
    	// 按选中项中心点所在的象限确定动画的起点和锚点
    	if ((selectedItemCenter.x <= AppUtil.displayWidth/2) && (selectedItemCenter.y <= (AppUtil.displayHeight-statusBarOffset)/2)) {
    		//如果在左上角
    		fromX = selectedItemCenter.x - params.leftMargin;
    		toX = 0;
    		fromY = selectedItemCenter.y + statusBarHeight - params.topMargin;
    		toY = 0;
    		pivotX = 0;
    		pivotY = 0;
    		
    	} else if ((selectedItemCenter.x <= AppUtil.displayWidth/2) && (selectedItemCenter.y > (AppUtil.displayHeight-statusBarOffset)/2)) {
    		//如果在左下角
    		fromX = selectedItemCenter.x - params.leftMargin;
    		toX = 0;
    		// Bottom quadrants anchor on the container's bottom edge, so its height is subtracted
    		// and becomes pivotY; params.height must be a pixel size, since MATCH_PARENT and
    		// WRAP_CONTENT are negative constants.
    		fromY = selectedItemCenter.y + statusBarHeight - params.height - params.topMargin;
    		toY = 0;
    		pivotX = 0;
    		pivotY = params.height;
    	} else if ((selectedItemCenter.x > AppUtil.displayWidth/2) && (selectedItemCenter.y <= (AppUtil.displayHeight-statusBarOffset)/2)) {
    		//如果在右上角
        	fromX = selectedItemCenter.x - params.width - params.leftMargin;
        	toX = 0;
        	fromY = selectedItemCenter.y + statusBarHeight - params.topMargin;
        	toY = 0;
        	pivotX = params.width;
        	pivotY = 0;
    	} else if ((selectedItemCenter.x > AppUtil.displayWidth/2) && (selectedItemCenter.y > (AppUtil.displayHeight-statusBarOffset)/2)) {
    		//如果在右下角
        	fromX = selectedItemCenter.x - params.width - params.leftMargin;
        	toX = 0;
        	fromY = selectedItemCenter.y + statusBarHeight - params.height - params.topMargin;
        	toY = 0;
        	pivotX = params.width;
        	pivotY = params.height;
    	}
    }
    
    /**
     * 释放标签页、聊天和浏览器的资源
     */
    public void pause() {
    	// Releases what the three helpers hold; none of this class's own view state changes.
    	tabsHolder.pauseTabs();

    	communicateHelper.destroyWebView();
    	browserHelper.release();
    }

    /**
     * 根据当前宝贝的数据更新邮费、类型和服务标签
     */ 
    public void updateItemTags() {
    	// Reads itemData, so showItem must have set it; a missing postage or type key leaves the
    	// view's text empty.
    	postageView.setText((String)itemData.get("postage"));
    	typeView.setText((String)itemData.get("type"));
    	
    	// Each service badge shows only for the exact string "true"; a missing key hides it.
    	if ("true".equals(itemData.get("zpbz")))
    		detailFrame.findViewById(R.id.item_zpbz).setVisibility(View.VISIBLE);
    	else
    		detailFrame.findViewById(R.id.item_zpbz).setVisibility(View.GONE);
	
    	if ("true".equals(itemData.get("qtth")))
    		detailFrame.findViewById(R.id.item_qtth).setVisibility(View.VISIBLE);
    	else
    		detailFrame.findViewById(R.id.item_qtth).setVisibility(View.GONE);
	
    	if ("true".equals(itemData.get("rsms")))
    		detailFrame.findViewById(R.id.item_rsms).setVisibility(View.VISIBLE);
    	else
    		detailFrame.findViewById(R.id.item_rsms).setVisibility(View.GONE);
    		
    }
    
    // 设置翻页按钮是否显示
    public void setButtonsVisible(boolean nextVisible, boolean prevVisible) {
    	// Hidden buttons are INVISIBLE rather than GONE, so the header does not shift when paging
    	// reaches either end.
    	if (!nextVisible) {
    		nextItemButton.setVisibility(View.INVISIBLE);
    	} else {
    		nextItemButton.setVisibility(View.VISIBLE);
    	}
    	
    	if (!prevVisible) {
    		prevItemButton.setVisibility(View.INVISIBLE);
    	} else {
    		prevItemButton.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 恢复GridView的位置
     */
    public void restoreGridPosition() {
    	gridView.setGridViewPosition();
    }
    
    /**
     * 返回键：先收起面板或聊天窗口，否则关闭详情
     */
    public void handleBack() {
    	// Back closes the innermost layer first: the panel when it is visible, then the chat,
    	// and only then the detail itself.
    	if (SessionManager.getInstance(activity).getPanelStatus() == View.VISIBLE) {
    		SessionManager.getInstance(activity).hidePanel();
    	} else if (communicateHelper.isShowing()) {
    		communicateHelper.close();
    	} else {
    		handler.sendEmptyMessage(2010);
    	}
    }
    
    /**
     * 处理内部消息
     */
	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false, so the Handler then calls its own handleMessage, which a plain
		// Handler leaves empty.
		switch (msg.what) {
		case 1920:
			// A nonzero arg1 hides the zoom button, and zero shows it.
			if (msg.arg1 != 0){
				detailFrame.findViewById(R.id.zoom).setVisibility(View.INVISIBLE);
			}else{
				detailFrame.findViewById(R.id.zoom).setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if (msg.obj == itemData) {
				// Tab URLs are built from the item_id, userType and userId of the item still
				// shown.
				tabsHolder.setTabUrls((String)itemData.get("item_id"), (String)itemData.get("userType"), (String)itemData.get("userId"));
			}
			break;
		case 4:
		{
			//加载商品页面
			String browserURL = null;
			// With no session, the sid parameter is sent empty rather than left out.
			String sid = SessionManager.getInstance(activity).getSid();
			if (sid == null){
				browserURL = (String)itemData.get("auctionURL")+"?sid="; 
			}else{
				browserURL = (String)itemData.get("auctionURL")+"?sid="+sid;
			}
			String rawTitle = (String)itemData.get("title");
			browserHelper.open(browserURL,rawTitle);
		}
			break;
		// On success a toast is shown. On the login prompt the session is cleared, handler is
		// registered under key 14 and pendingFavorite is set so case 1 retries after login. Any
		// other text is shown as is, and null falls back to the generic failure string.
		case favoriteMessageCode:
			Toast result = null;
			if (favoriteResult.selected) {
				result = Toast.makeText(TaoApplication.context, R.string.notice_favorite_success, 5000);
			} else {
				if (loginPrompt.equals(favoriteResult.value)) {
			        SessionManager session = SessionManager.getInstance(activity);
			         session.clearSid();
			         session.setLayout(detailContent);
			         session.resetReady();
			         session.putHandler(14, handler);
			         pendingItemId = (String)itemData.get("item_id");
			         pendingFavorite = true;
				} else if (favoriteResult.value != null) {
					result = Toast.makeText(TaoApplication.context, favoriteResult.value, 5000);
				} else {
					result = Toast.makeText(TaoApplication.context, R.string.notice_favorite_failed, 5000);
				}
			}
			// The login path leaves result null, so no toast appears for it.
			if (result != null) {
				result.setGravity(Gravity.CENTER, 0, 0);
				result.show();
			}
			
			break;
		case 149:
			// Keeps arg2 as the next pendingAction and forwards only arg1 to the outer handler
			// under the same code; the next non-animated showItem then flips according to that
			// action.
			pendingAction = msg.arg2;
			Message dataMsg = new Message();
			dataMsg.what = 149;
			dataMsg.arg1 = msg.arg1;
			outerHandler.sendMessage(dataMsg);
    		break;
		case 150:
			// Leaves the buy page: it slides back to the detail page, clears buyMode, dismisses
			// the browser and shows the grid again.
			mainFlipper.setInAnimation(PageAnimations.getInstance().slideRightInAlt);
			mainFlipper.setOutAnimation(PageAnimations.getInstance().slideRightOut);
			mainFlipper.setDisplayedChild(0);
			buyMode = false;
			browserHelper.dismiss();
			gridView.setVisibility(View.VISIBLE);
			break;
		case 1:
			// Cases 1 and 0 act only while a favorite waits for login: 1 starts DetailLoader on a
			// new thread and 0 shows the failure toast. Both clear pendingFavorite, so a later
			// result does nothing.
			if (pendingFavorite) {
				Thread t = new Thread(new DetailLoader(this));
				t.start();
				pendingFavorite = false;
			}
			break;
		case 0:
			if (pendingFavorite) {
				 Toast toast = Toast.makeText(TaoApplication.context, R.string.notice_favorite_failed, 5000);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
				 pendingFavorite = false;
			}
			break;
		case 2010:
		{
			// 关闭详情：先退出放大状态，再播放收起动画
			if (zoomed) {
				// Leaving zoom first restores the same size, visibility and title state as
				// back_webview, so the fade runs on the normal layout.
				zoomed = false;
				RelativeLayout detailPart = (RelativeLayout) detailFrame.findViewById(R.id.detail_flipper);
				RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams)detailPart.getLayoutParams();
				if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					closeParams.height = (int) activity.getResources().getDimension(R.dimen.detail_height);
					closeParams.width = (int) activity.getResources().getDimension(R.dimen.detail_width);
					closeParams.topMargin = (int) activity.getResources().getDimension(R.dimen.detail_toTop);
					closeParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.detail_toLeft);
				} else {
					closeParams.height = (int) activity.getResources().getDimension(R.dimen.detail_por_height);
					closeParams.width = (int) activity.getResources().getDimension(R.dimen.detail_por_width);
					closeParams.topMargin = (int) activity.getResources().getDimension(R.dimen.detail_por_toTop);
					closeParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.detail_por_toLeft);
				}
				detailPart.setLayoutParams(closeParams);
				detailContent.getChildAt(0).setVisibility(View.VISIBLE);
				detailContent.getChildAt(1).setVisibility(View.VISIBLE);
				detailContent.getChildAt(2).setVisibility(View.VISIBLE);
				detailContent.getChildAt(3).setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				detailFrame.findViewById(R.id.webView_title).setVisibility(View.GONE);
			}
			// The mask's clickable flag guards against closing twice: it is cleared here and
			// restored in onAnimationEnd. pendingAction 148 marks this fade as a close, and grid
			// index -1 clears the selection before the outer handler is told.
			if (detailFrame.findViewById(R.id.btn_mask).isClickable()) {
				pendingAction = 148;
				gridView.setCurrentIndex(-1);
				outerHandler.sendEmptyMessage(148);
				detailFrame.startAnimation(fadeAnimation);
				detailFrame.findViewById(R.id.btn_mask).setClickable(false);
			}
		}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 放大时把详情区域铺满屏幕
	 */
	public void adjustLayoutForZoom() {
		RelativeLayout detailPart = (RelativeLayout) detailFrame.findViewById(R.id.detail_flipper);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)detailPart.getLayoutParams();
		// Sizes change only while zoomed: a fixed 1280 by 800 pixels, swapped for portrait, at the
		// top-left; otherwise the params are reapplied unchanged.
		if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (zoomed) {
			layoutParams.height = 800;
			layoutParams.width = 1280;
			layoutParams.topMargin = 0;
			layoutParams.leftMargin = 0;
			}
		} else {
			if (zoomed) {
				layoutParams.height = 1280;
				layoutParams.width = 800;
				layoutParams.topMargin = 0;
				layoutParams.leftMargin = 0;
				}
		}
		detailPart.setLayoutParams(layoutParams);
	}
	
	// ===============================================================================
	// ==================== View.OnClickListener implementations ===========
	// ===============================================================================
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; an id with no branch is ignored.
		int id = v.getId();
		if (id == R.id.btn_buy) {
			// 进入购买页面
			buyMode = true;
			gridView.setVisibility(View.INVISIBLE);
			mainFlipper.setInAnimation(PageAnimations.getInstance().slideLeftIn);
			mainFlipper.setOutAnimation(PageAnimations.getInstance().slideLeftOut);
			mainFlipper.setDisplayedChild(1);
			String browserURL = (String)itemData.get("auctionURL");
			// The page reloads only when its URL differs from the one loaded, so reopening the
			// same item reuses it; the load goes through message 4, which adds the session id.
			if (!browserHelper.isCurrentUrl(browserURL)) {
				browserHelper.reset();
				// 600毫秒后再加载浏览页面
				handler.sendEmptyMessageDelayed(4, 600);
			}
		} else if (id == R.id.btn_mask) {
			// A visible panel takes priority. The tap only hides the panel.
			if (SessionManager.getInstance(activity).getPanelStatus() == View.VISIBLE) {
				SessionManager.getInstance(activity).hidePanel();
			}
			else if (!buyMode) {
				// 关闭详情
				handler.sendEmptyMessage(2010);
			} else {
				// 收起购买页面
				handler.sendEmptyMessage(150);
			}
		} else if (id == R.id.detail_prev) {
			// 上一件
			pendingAction = 140;
			outerHandler.sendEmptyMessage(140);
		} else if (id == R.id.detail_next) {
			// Likewise marks the forward flip for the next showItem.
			pendingAction = 141;
			outerHandler.sendEmptyMessage(141);
		} else if (id == R.id.btn_communicate) {
			communicateHelper.showChat((String)itemData.get("nick"), (String)itemData.get("item_id"));
		} else if (id == R.id.zoom) {
			// Hides the four content children and the grid and shows the web title bar with the
			// item title; back_webview, buy_webview and close undo this.
			zoomed = true;
			adjustLayoutForZoom();
			detailContent.getChildAt(0).setVisibility(View.GONE);
			detailContent.getChildAt(1).setVisibility(View.GONE);
			detailContent.getChildAt(2).setVisibility(View.GONE);
			detailContent.getChildAt(3).setVisibility(View.GONE);
			
			gridView.setVisibility(View.GONE);		
			detailFrame.findViewById(R.id.webView_title).setVisibility(View.VISIBLE);
			((TextView)detailFrame.findViewById(R.id.webview_text)).setText((String)itemData.get("title"));
		} else if (id == R.id.back_webview) {
			zoomed = false;
			// Restores the non-zoomed size from orientation dimensions, the same values the close
			// path in case 2010 uses.
			RelativeLayout detailPart = (RelativeLayout) detailFrame.findViewById(R.id.detail_flipper);
			RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)detailPart.getLayoutParams();
			if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
				backParams.height = (int) activity.getResources().getDimension(R.dimen.detail_height);
				backParams.width = (int) activity.getResources().getDimension(R.dimen.detail_width);
				backParams.topMargin = (int) activity.getResources().getDimension(R.dimen.detail_toTop);
				backParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.detail_toLeft);

			} else {
				backParams.height = (int) activity.getResources().getDimension(R.dimen.detail_por_height);
				backParams.width = (int) activity.getResources().getDimension(R.dimen.detail_por_width);
				backParams.topMargin = (int) activity.getResources().getDimension(R.dimen.detail_por_toTop);
				backParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.detail_por_toLeft);

			}
			detailPart.setLayoutParams(backParams);
			detailContent.getChildAt(0).setVisibility(View.VISIBLE);
			detailContent.getChildAt(1).setVisibility(View.VISIBLE);
			detailContent.getChildAt(2).setVisibility(View.VISIBLE);
			detailContent.getChildAt(3).setVisibility(View.VISIBLE);
			
			gridView.setVisibility(View.VISIBLE);
			detailFrame.findViewById(R.id.webView_title).setVisibility(View.GONE);
		} else if (id == R.id.buy_webview) {
			// Leaves zoom as back_webview does, but then goes straight to the buy page, with the
			// grid INVISIBLE rather than VISIBLE and mainFlipper using whatever animations were
			// last set on it.
			zoomed = false;
			RelativeLayout detailPart = (RelativeLayout) detailFrame.findViewById(R.id.detail_flipper);
			RelativeLayout.LayoutParams buyParams = (RelativeLayout.LayoutParams)detailPart.getLayoutParams();
			if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {		
				buyParams.height = (int) activity.getResources().getDimension(R.dimen.detail_height);
				buyParams.width = (int) activity.getResources().getDimension(R.dimen.detail_width);
				buyParams.topMargin = (int) activity.getResources().getDimension(R.dimen.detail_toTop);
				buyParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.detail_toLeft);

			} else {
				buyParams.height = (int) activity.getResources().getDimension(R.dimen.detail_por_height);
				buyParams.width = (int) activity.getResources().getDimension(R.dimen.detail_por_width);
				buyParams.topMargin = (int) activity.getResources().getDimension(R.dimen.detail_por_toTop);
				buyParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.detail_por_toLeft);

			}
			detailPart.setLayoutParams(buyParams);
			detailContent.getChildAt(0).setVisibility(View.VISIBLE);
			detailContent.getChildAt(1).setVisibility(View.VISIBLE);
			detailContent.getChildAt(2).setVisibility(View.VISIBLE);
			detailContent.getChildAt(3).setVisibility(View.VISIBLE);
			
			gridView.setVisibility(View.INVISIBLE);
			detailFrame.findViewById(R.id.webView_title).setVisibility(View.GONE);
				
			buyMode = true;
			mainFlipper.setDisplayedChild(1);

			String buyURL = (String)itemData.get("auctionURL");
			// Unlike btn_buy, this loads at once with the sid parameter instead of waiting 600 ms.
			if (!browserHelper.isCurrentUrl(buyURL)) {
				browserHelper.reset();
				String sid = SessionManager.getInstance(activity).getSid();
				if (sid == null){
					buyURL = buyURL+"?sid="; 
				}else{
					buyURL = buyURL+"?sid="+sid;
				}
				browserHelper.open(buyURL, (String)itemData.get("title"));
			}
		}else if (id == R.id.close) {
			handler.sendEmptyMessage(2010);
		}else if (id == R.id.share) {
			// Any exception while building or starting the share chooser shows a toast and prints
			// the trace.
			try{
			    Intent intent = new Intent(Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.notice_goodssubject) );
			    intent.putExtra(Intent.EXTRA_TEXT, (String)itemData.get("auctionURL"));
			    activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.app_name)));
			}catch(Exception e){
				Toast result = Toast
						.makeText(
								TaoApplication.context,
								"无分享软件", 5000);
				result.setGravity(Gravity.CENTER, 0, 0);
				result.show();
				e.printStackTrace();
			}
		}else if(id == R.id.save){					
			SessionManager session = SessionManager.getInstance(activity);
	        session.setLayout(detailContent);
	        session.resetReady();
	        // putHandler returns the current session id. With none, the favorite waits for a login
	        // result through cases 1 and 0; otherwise the handler is removed again and
	        // DetailLoader runs at once on a new thread.
	        String sid = session.putHandler(14, handler);
	        pendingItemId = (String)itemData.get("item_id");
	        if (sid == null) {
	        	pendingFavorite = true;
	        } else {
	        	session.removeHandler(14);
				Thread t = new Thread(new DetailLoader(this));
				t.start();
	        }
		}else if(id == R.id.detail_img){
			// A viewer is reused only when it matches the current item map; otherwise the old one
			// is marked not ready and a new one is built. On the first tap, or after an item
			// change, only the constructor runs here and show is not called.
			if (imageViewer != null) {
				if (imageViewer.matchesMap(itemData)) {
					imageViewer.show();
				} else {
					imageViewer.setReady(false);
					imageViewer = new DetailImagePopup(imageFlipper, activity, (String)itemData.get("item_id"), popupLayout, imagePopup, itemData);
				}
			} else {
				imageViewer = new DetailImagePopup(imageFlipper, activity, (String)itemData.get("item_id"), popupLayout, imagePopup, itemData);
			}
		}
	}

	/**
	 * Only the fade registers this listener in this class, and only a close (pendingAction 148)
	 * resets the overlay. It hides the frame and browser, leaves the detail page visible for the
	 * next open, clears the tabs and makes the mask clickable again. It also clears the browser
	 * URL, so the next buy reloads the page.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// 收起动画结束后隐藏详情层
		if (pendingAction == 148) {
			detailFrame.setVisibility(View.INVISIBLE);
			browserLayout.setVisibility(View.INVISIBLE);
			detailContent.setVisibility(View.VISIBLE);
			tabsHolder.clearTabs();
			gridView.setVisibility(View.INVISIBLE);
			detailFrame.findViewById(R.id.btn_mask).setClickable(true);
			browserHelper.clearUrl();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	
	}
}
