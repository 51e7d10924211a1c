/*
 * Drives the title bar shared by the main and search list screens. It inflates the bar, finds its
 * views by child position, wires their listeners and reacts to messages on uiHandler, which it
 * registers with both MessageDispatcher and SessionManager. Login state from SessionManager
 * decides whether the login or account button shows and what the ww status icon is. TaoApplication
 * statics hold the search word, the ww status and whether suggestions are showing, so other
 * screens share them. Searches go through doSearch, and release undoes the registrations and
 * removes the bar.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.mid.MainActivity;
import com.taobao.mid.R;
import com.taobao.mid.SearchListActivity;
import com.taobao.mid.SearchSuggestAdapter;
import com.taobao.mid.TaoApplication;

import java.util.ArrayList;

public class TitleBarController implements Handler.Callback {
	ArrayList keywordList;
	AutoCompleteTextView searchEditText;
	/**
	 * True while the wink animation runs, so a repeated status 2 does not restart it.
	 */
	boolean isWwWinking;
	String keyword;
	public Activity activity;
	private ImageButton backButton;
	private ImageButton loginButton;
	private ImageButton accountButton;
	private ImageButton contactButton;
	private ImageButton wwStatusButton;
	private TextView titleText;
	private TextView subtitleText;
	MyAccountPanel accountPanel;
	RelativeLayout contentLayout;
	public Handler uiHandler;
	ImageButton searchButton;
	SearchSuggestAdapter suggestAdapter;
	WwContactPopup webPanel;
	private RelativeLayout container;
	private ListView suggestListView;
	private ImageButton clearHistoryButton;
	private WwChatPopup bottomPanel;
	public SessionManager session=null;

	public Handler parentHandler;
	/**
	 * showSuggestions gates showSuggestionList; doSearch clears it and syncSearchWord sets it
	 * again.
	 */
	boolean shouldShowHistory;
	boolean showSuggestions;
	public boolean isTitleHidden;

	private RelativeLayout titleBarLayout;

	private RelativeLayout accountLayout;

	/**
	 * True when the shorter screen side is under 800 pixels; the title text is then kept empty.
	 */
	private boolean isCompact;

	public TitleBarController(Activity activity,
			Handler parentHandler, RelativeLayout container) {
		this.keywordList = new ArrayList();
		this.contentLayout = null;
		this.titleBarLayout = null;
		this.backButton = null;
		this.loginButton = null;
		this.accountButton = null;
		this.contactButton = null;
		this.wwStatusButton = null;
		this.titleText = null;
		this.subtitleText = null;
		this.accountPanel = null;
		this.accountLayout = null;
		this.searchEditText = null;
		this.searchButton = null;
		this.shouldShowHistory = true;
		this.showSuggestions = true;
		this.isTitleHidden = false;
		this.isCompact = false;
		this.activity = activity;
		this.parentHandler = parentHandler;
		this.container = container;
		// uiHandler routes every message to handleMessage on the thread that builds this
		// controller.
		this.uiHandler = new Handler(this);
		MessageDispatcher dispatcher = MessageDispatcher.getInstance();
		ArrayList messageCodes = new ArrayList();
		messageCodes.add(1001);
		messageCodes.add(1002);
		// Codes 1001 and 1002 come through the dispatcher; 1001 makes the ww icon wink.
		dispatcher.register(this.uiHandler, messageCodes);
		LayoutInflater inflater = LayoutInflater
				.from(activity);
		View inflatedView = inflater
				.inflate(R.layout.titlebar_layout, container);
		// The views below are found by fixed child positions inside titlebar_content, so any
		// change to the layout's child order must be mirrored here.
		this.titleBarLayout = ((RelativeLayout) inflatedView
				.findViewById(R.id.titlebar_content));
		this.backButton = ((ImageButton) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(0));

		this.loginButton = ((ImageButton) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(1)).getChildAt(0));
		this.accountButton = ((ImageButton) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(1)).getChildAt(1));
		this.contactButton = ((ImageButton) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(1)).getChildAt(2));

		this.wwStatusButton = ((ImageButton) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(1)).getChildAt(3));

		this.titleText = ((TextView) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(2));

		this.subtitleText = ((TextView) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(1)).getChildAt(4));
		this.searchButton = ((ImageButton) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(3)).getChildAt(1));
		this.accountLayout = ((RelativeLayout) this.titleBarLayout
				.getChildAt(2));

		this.accountPanel = new MyAccountPanel(this.activity, this.accountLayout,
				this.uiHandler);
		this.suggestAdapter = new SearchSuggestAdapter(this.activity, this.keywordList,
				this.uiHandler);
		this.suggestListView = ((ListView) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(1)).getChildAt(1)).getChildAt(1));
		this.suggestListView.setAdapter(this.suggestAdapter);
		this.suggestListView
				.setOnItemClickListener(new KeywordItemClickListener(this));
		this.searchEditText = ((AutoCompleteTextView) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(0)).getChildAt(3)).getChildAt(0));
		this.searchEditText
				.addTextChangedListener(new SearchTextWatcher(this));
		this.searchEditText
				.setOnEditorActionListener(new SearchEditorActionListener(this));
		this.searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
		this.searchEditText
				.setOnClickListener(new SearchButtonClickListener(this));
		// A search word left by an earlier screen is shown without opening the suggestion list.
		if (!(TaoApplication.searchword.equals(""))) {
			this.showSuggestions = false;
			this.searchEditText.setText(TaoApplication.searchword);
		}
		this.clearHistoryButton = ((ImageButton) ((RelativeLayout) ((RelativeLayout) ((RelativeLayout) this.titleBarLayout
				.getChildAt(1)).getChildAt(1)).getChildAt(0)).getChildAt(0));
		SessionManager sessionManager = SessionManager.getInstance(activity);
		// The session handler key is 15 on the main screen and 16 elsewhere; release removes the
		// same key, chosen by the same test.
		if ((activity instanceof MainActivity)) {
			this.contentLayout = ((RelativeLayout) activity.findViewById(R.id.mainactivity));
			sessionManager.addHandler(15, this.uiHandler);
		} else {
			this.contentLayout = ((RelativeLayout) activity.findViewById(R.id.search_list_layout));
			sessionManager.addHandler(16, this.uiHandler);
		}
		sessionManager.setLayout(this.contentLayout);

		this.webPanel = new WwContactPopup(this.uiHandler, this.titleBarLayout,
				activity);
		this.bottomPanel = new WwChatPopup(this.contentLayout, this.contactButton,
				activity);
		updateLoginButtons();
		// Message 3857 arrives after 800 ms and refreshes the ww status once the bar is built.
		Message message = new Message();
		message.what = 3857;
		this.uiHandler.sendMessageDelayed(message, 800);
		bindClickListeners();
		Display display = ((WindowManager) TaoApplication.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Taking the shorter side makes orientation irrelevant: 720 by 1280 gives 720, which is
		// under 800, so the bar is compact.
		int shortSide = metrics.heightPixels;
		int width = metrics.widthPixels;
		if (shortSide > width)
			shortSide = width;
		if (shortSide < 800)
			this.isCompact = true;
	}

	/**
	 * Static helper that lets other classes open the private confirm dialog.
	 */
	static void showConfirmDialog(TitleBarController controller, String message) {
		controller.showDialog(message);
	}

	/**
	 * The positive button gets ExitDialogClickListener and the negative one gets
	 * DialogClickListener, both given this controller.
	 */
	private void showDialog(String message) {
		new AlertDialog.Builder(this.activity).setTitle("提示")
				.setMessage(message).setPositiveButton("确定", new ExitDialogClickListener(this))
				.setNegativeButton("取消", new DialogClickListener(this)).show();
	}

	/**
	 * Null is ignored, and an empty query shows a centred toast and shakes the edit box. Anything
	 * else is saved to history, sent to the search list and remembered as
	 * TaoApplication.searchword.
	 */
	final void doSearch(String query) {
		if (query == null)
			return;
		if (query.equals("")) {
			Toast toast = Toast.makeText(this.activity, this.activity
					.getResources().getString(R.string.notice_no_text), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Animation shakeAnim = AnimationUtils.loadAnimation(this.activity,
					R.anim.shake);
			this.activity.findViewById(R.id.edit_layout).startAnimation(
					shakeAnim);
		} else {
			this.shouldShowHistory = false;
			this.showSuggestions = false;
			this.suggestAdapter.addKeyword(query);
			this.suggestAdapter.addNewKeywordToList(query);
			this.suggestAdapter.updateList();
			// On the search list screen the query goes to parentHandler as a 4079 message instead
			// of starting another activity. Elsewhere the search list activity starts with the
			// query in the search extra.
			if ((this.activity instanceof SearchListActivity)) {
				Message message = new Message();
				message.what = 4079;
				message.obj = query;
				this.parentHandler.sendMessage(message);
			} else {
				Intent intent = new Intent();
				intent.setClass(this.activity, SearchListActivity.class);
				intent.putExtra("search", query);
				this.activity.startActivity(intent);
			}
			// The suggestion list and soft keyboard are hidden after every non-empty search.
			hideSuggestionList();
			((InputMethodManager) this.activity
					.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					this.searchEditText.getWindowToken(), 0);
			TaoApplication.searchword = new String(query);
		}
	}

	public void release() {
		SessionManager sessionManager = SessionManager.getInstance(this.activity);
		if ((this.activity instanceof MainActivity))
			sessionManager.removeHandler(15);
		else {
			sessionManager.removeHandler(16);
		}
		this.webPanel.release();
		this.bottomPanel.destroyWebView();
		if (this.container != null)
			this.container.removeView(this.titleBarLayout);
	}

	public void setSearchBoxWidth(int width) {
		ViewGroup.LayoutParams params = this.searchEditText
				.getLayoutParams();
		params.width = width;
		this.searchEditText.setLayoutParams(params);
	}

	public void onSearchClick(View view) {
		// Only the search button's id triggers a search. The text is trimmed first, so blank text
		// takes the empty-query path.
		if (view.getId() == R.id.searchbutton){
			doSearch(this.searchEditText.getText().toString().trim());
		}
	}

	public void setTitleText(String title) {
		// A null or empty title, or a compact screen, clears the title; otherwise the text is set
		// only when it differs.
		if ((title == null) || (title.equals(""))
				|| (this.isCompact)) {
			this.titleText.setText("");
		} else if (!(this.titleText.getText().equals(title))) {
			this.titleText.setText(title);
		}
	}

	public void focusTitle() {
		this.titleText.setFocusable(true);
		this.titleText.requestFocus();
		this.titleText.setFocusableInTouchMode(true);
	}

	/**
	 * Status 0 means offline and 1 online, and both end any wink. Status 2 starts the wink unless
	 * it is already running or the contact panel is showing. Any other value changes nothing.
	 * Values 0 to 2 are stored in TaoApplication.titlewwstatus even when the wink is skipped.
	 */
	public void setWwStatus(int status) {
		if (status == 0) {
			this.isWwWinking = false;
			this.wwStatusButton
					.setBackgroundResource(R.drawable.wwstatus_no_online);
			TaoApplication.titlewwstatus = status;
		} else if (status == 1) {
			this.isWwWinking = false;
			this.wwStatusButton.setBackgroundResource(R.drawable.wwstatus_online);
			TaoApplication.titlewwstatus = status;
		} else if (status == 2) {
			if (!(this.isWwWinking) && !(this.webPanel.isShowing())) {
				this.wwStatusButton.setBackgroundResource(R.drawable.ww_wink);
				AnimationDrawable winkAnimation = (AnimationDrawable) this.wwStatusButton
						.getBackground();
				// Stopping before starting restarts the frames from the beginning.
				winkAnimation.stop();
				winkAnimation.start();
				this.isWwWinking = true;
			}
			TaoApplication.titlewwstatus = status;
		}
	}

	/**
	 * When the contact panel is showing, this calls its updatePosition; otherwise it does nothing.
	 */
	public void dismissWebPanel() {
		if (this.webPanel.isShowing())
			this.webPanel.updatePosition();
	}

	/**
	 * When the chat panel is showing, this calls its showDialog; otherwise it does nothing.
	 */
	public void dismissBottomPanel() {
		if (this.bottomPanel.isShowing())
			this.bottomPanel.showDialog();
	}

	public String getTitleText() {
		if (this.titleText != null)
			return this.titleText.getText().toString();
		return null;
	}

	public void bindClickListeners() {
		this.backButton.setOnClickListener(new SearchClickListener(this));
		this.loginButton.setOnClickListener(new ToolbarClickListener(this));
		this.accountButton.setOnClickListener(new MyTaobaoClickListener(this));
		this.contactButton
				.setOnClickListener(new ActionClickListener(this));
		this.searchButton.setOnClickListener(new SearchSubmitClickListener(this));
		this.clearHistoryButton.setOnClickListener(new ClearHistoryClickListener(this));
	}

	public void updateLoginButtons() {
		this.session = SessionManager.getInstance(this.activity);
		// Exactly one of the two buttons is visible: login when there is no sid, account otherwise.
		if ((this.session == null) || (this.session.getSid() == null)) {
			this.loginButton.setVisibility(View.VISIBLE);
			this.accountButton.setVisibility(View.INVISIBLE);
		} else {
			this.accountButton.setVisibility(View.VISIBLE);
			this.loginButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With a sid and a ww login, a stored status of 0 becomes 1 and any other stored value is
	 * reapplied, so a wink carries over between screens.
	 */
	public void updateWwStatus() {
		this.session = SessionManager.getInstance(this.activity);
		if ((this.session == null) || (this.session.getSid() == null)) {
			setWwStatus(0);
		} else if (this.session.isLoginWithWw()) {
			if (TaoApplication.titlewwstatus == 0) {
				setWwStatus(1);
			} else {
				setWwStatus(TaoApplication.titlewwstatus);
			}
		} else { // 有sid但是并未登入阿里旺旺
			setWwStatus(0);
		}
	}

	/**
	 * Returns true for each handled code and false for any other, so the Handler falls back to its
	 * own handleMessage.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return false;
		// Code 1 refreshes the buttons and ww status; code 2 also clears the contact page first.
		case 1:
			this.updateLoginButtons();
			this.updateWwStatus();
			return true;
		case 2:
			this.webPanel.clearPage();
			this.updateLoginButtons();
			this.updateWwStatus();
			return true;
		// The wink starts only when the stored status is above 0, that is, online or already
		// winking.
		case 1001:
			if (TaoApplication.titlewwstatus > 0)
				setWwStatus(2);
			return true;
		// Code 3634 is a ww logout: the page is cleared, the session flag dropped and the status
		// set offline. Code 3633 below is the matching login.
		case 3634:
			this.webPanel.clearPage();
			SessionManager.getInstance(this.activity).clearLoginWithWw();
			setWwStatus(0);
			return true;
		case 3857:
			this.updateWwStatus();
			return true;
		case 3639:
			return true;
		case 3633:
			SessionManager.getInstance(this.activity).setLoginWithWw();
			setWwStatus(1);
			return true;
		case 3637:
			// Adds &vm=clt unless the URL already has &vm=, so a URL ending in ?id=1 becomes
			// ?id=1&vm=clt.
			this.bottomPanel.showUrl(((String) msg.obj).contains("&vm=") ? ((String) msg.obj)
					: ((String) msg.obj) + "&vm=clt");
			return true;
		// With blank text, the association lookup stops and the adapter shows its empty-text list
		// before the list is shown.
		case 3903:
			String str = this.searchEditText.getText().toString().trim();
			if ((str != null) && (str.equals(""))) {
				this.suggestAdapter.stopSearchAssocWord();
				this.suggestAdapter.updateListWhenNull();
			}
			this.showSuggestionList();
			return true;
		case 3919:
			this.hideSuggestionList();
			return true;
		case 0:
			return true;
		}
	}

	/**
	 * TaoApplication.bshowsuggestlist prevents showing twice; when showSuggestions is false this
	 * hides the list instead.
	 */
	public void showSuggestionList() {
		if (this.showSuggestions) {
			if (TaoApplication.bshowsuggestlist == false) {
				View suggestionView = this.activity
						.findViewById(R.id.suggestion_layout);
				suggestionView.bringToFront();
				suggestionView.setVisibility(View.VISIBLE);
				this.suggestListView.setVisibility(View.VISIBLE);
				TaoApplication.bshowsuggestlist = true;
			}
		} else
			this.hideSuggestionList();
	}

	/**
	 * Hides only when the shared flag says the list is visible, then clears the flag.
	 */
	public void hideSuggestionList() {
		if (TaoApplication.bshowsuggestlist) {
			this.suggestListView.setVisibility(View.INVISIBLE);
			this.activity.findViewById(R.id.suggestion_layout).setVisibility(View.INVISIBLE);
			TaoApplication.bshowsuggestlist = false;
		}
	}

	/**
	 * Puts the shared search word back in the box and allows suggestions again. The cursor moves
	 * to the end only when the text changed, and a null word leaves everything untouched.
	 */
	public void syncSearchWord() {
		if (TaoApplication.searchword == null)
			return;
		this.showSuggestions = true;
		if (!this.searchEditText.getText().toString().trim()
				.equals(TaoApplication.searchword)) {
			this.searchEditText.setText(TaoApplication.searchword);
			Editable text = this.searchEditText.getText();
			Selection.setSelection(text, text.length());
		}
	}
}
