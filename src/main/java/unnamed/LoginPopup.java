/*
 * A login panel inflated into a given layout. It collects a username and password, runs the login
 * on a background thread, and on the main thread stores the outcome in the "userinfo" preferences
 * and reports it to SessionManager. The login makes two fetches on one HttpFetcher: first an RSA
 * public key through RsaKeyApi, then a LoginRequest built with that key. The worker passes its
 * result through a Handler made in the constructor, so only handleMessage touches views and
 * preferences. show plays a scale-and-translate entry computed by layoutAt; fadeOut plays a fade,
 * and the panel hides when it ends.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taobao.mid.R;

import java.security.interfaces.RSAPublicKey;

public class LoginPopup implements Handler.Callback,
        android.view.View.OnClickListener, Animation.AnimationListener, Runnable {
    private RelativeLayout rootLayout;
    private View frameContent;
    private RelativeLayout framePanel;
    private RelativeLayout contentLayout;
    private RelativeLayout formLayout;
    private RelativeLayout progressLayout;
    private Button topButton;
    private Button sideButton;
    private Handler handler;
    private Animation fadeAnimation;
    private Activity activity;
    private RelativeLayout parentLayout;
    private String sid;
    private int translateFromX;
    private int translateToX;
    private int translateFromY;
    private int translateToY;
    private int pivotX;
    private int pivotY;
    /**
     * The worker posts its result with this what value, and handleMessage acts only on messages
     * carrying it. Changing it while a login runs makes that reply be ignored.
     */
    public int loginMessage = 0;
    /**
     * Written by onClick on the main thread and read by run on the worker thread.
     */
    private String username;
    private String password;
    private boolean loginPending = false;
    private AutoCompleteTextView usernameInput = null;
    private AutoCompleteTextView passwordInput = null;
    private CheckBox autoLoginBox = null;
    private CheckBox wwLoginBox = null;
    private ImageButton registerButton = null;
    private ImageButton loginButton = null;
    private HttpFetcher loginClient = null;

    public LoginPopup(Activity context, RelativeLayout container) {
	activity = context;
	// The Handler binds to the constructing thread's Looper, so the panel must be built on the
	// main thread for handleMessage to update views.
	handler = new Handler(this);
	parentLayout = container;
	LayoutInflater inflater = LayoutInflater.from(activity);
	View view = inflater.inflate(R.layout.login_frame, parentLayout);
	rootLayout = (RelativeLayout) view.findViewById(R.id.login_frame);
	// Views are found by child position, not id, so the child order in login_frame and
	// login_layout is a contract; reordering children breaks these casts.
	frameContent = rootLayout.getChildAt(1);

	framePanel = (RelativeLayout) ((RelativeLayout) rootLayout.getChildAt(1))
		.getChildAt(0);
	View contentView = inflater.inflate(R.layout.login_layout, framePanel);
	contentLayout = (RelativeLayout) contentView
		.findViewById(R.id.login_content);

	formLayout = (RelativeLayout) contentLayout.getChildAt(0);
	progressLayout = (RelativeLayout) contentLayout.getChildAt(1);

	topButton = (Button) ((RelativeLayout) formLayout.getChildAt(0))
		.getChildAt(0);
	// The top button is hidden, but both buttons and the root's first child share the close
	// listener.
	topButton.setVisibility(View.GONE);
	sideButton = (Button) ((RelativeLayout) formLayout.getChildAt(0))
		.getChildAt(1);

	ClickCloseListener listener = new ClickCloseListener(this);
	topButton.setOnClickListener(listener);
	sideButton.setOnClickListener(listener);

	usernameInput = (AutoCompleteTextView) ((RelativeLayout) ((RelativeLayout) formLayout
		.getChildAt(2)).getChildAt(0)).getChildAt(1);

	passwordInput = (AutoCompleteTextView) ((RelativeLayout) ((RelativeLayout) formLayout
		.getChildAt(2)).getChildAt(1)).getChildAt(1);
	// Disables the full-screen extract editor and shows a Done action key.
	usernameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
	passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

	autoLoginBox = (CheckBox) ((RelativeLayout) ((RelativeLayout) formLayout
		.getChildAt(2)).getChildAt(2)).getChildAt(0);
	wwLoginBox = (CheckBox) ((RelativeLayout) ((RelativeLayout) formLayout
		.getChildAt(2)).getChildAt(2)).getChildAt(2);
	registerButton = (ImageButton) ((RelativeLayout) ((RelativeLayout) formLayout
		.getChildAt(2)).getChildAt(3)).getChildAt(0);
	loginButton = (ImageButton) ((RelativeLayout) ((RelativeLayout) formLayout
		.getChildAt(2)).getChildAt(3)).getChildAt(1);
	// The tags are what onClick uses to tell the two buttons apart.
	loginButton.setTag("login");
	loginButton.setOnClickListener(this);
	registerButton.setTag("register");
	registerButton.setOnClickListener(this);

	fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade);
	fadeAnimation.setAnimationListener(this);
	rootLayout.getChildAt(0).setOnClickListener(listener);
    }

    public LoginResult login(String username, String password, String imei,
	    String imsi) {
	LoginResult result = null;
	RsaKeyApi rsaKeyApi = new RsaKeyApi();
	if (loginClient == null) {
	    loginClient = new HttpFetcher(null, null, activity);
	}
	loginClient.setResolver(rsaKeyApi);
	// The first fetch resolves to the server's public key. If it yields null, no login is
	// attempted and the null result shows the load-failed toast.
	RSAPublicKey key = (RSAPublicKey) loginClient.fetch(null);
	if (key == null) {
	    result = null;
	} else {
	    LoginRequest loginRequest = new LoginRequest(key, username,
		    password, imei, imsi);
	    loginClient.setResolver(loginRequest);
	    // The same fetcher, with its resolver swapped, sends the key, credentials and device ids.
	    result = (LoginResult) loginClient.fetch(null);
	}
	return result;
    }

    public void fadeOut() {
	frameContent.startAnimation(fadeAnimation);
	// Reports code 0 with no sid, unlike the code 1 with the sid sent after a successful login.
	SessionManager.getInstance(activity.getApplicationContext())
		.notifyResult(0, null);
    }

    public void layoutAt(Point point) {
	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameContent.getLayoutParams();
	WindowManager wm = activity.getWindow()
		.getWindowManager();
	Display display = wm.getDefaultDisplay();
	AppUtil.displayHeight = display.getHeight();
	AppUtil.displayWidth = display.getWidth();

	// These offsets place the panel centred; the translate start values are measured relative to
	// that centred position.
	int offsetx = (AppUtil.displayWidth - params.width) / 2;
	int offsety = (AppUtil.displayHeight - params.height) / 2;

	// Picks a screen quadrant from the point, using the vertical midpoint of the height minus 50.
	// The entry starts from the panel corner nearest the point, assuming a 680x580 panel. Example:
	// show on a 1280x800 screen with a 680x580 panel passes (640, 50). That gives offsets 300 and
	// 110, the first branch, a start of (340, -60) and pivot (0, 0).
	if (point.x <= AppUtil.displayWidth / 2
		&& point.y <= (AppUtil.displayHeight - 50) / 2) {
	    translateFromX = point.x - offsetx;
	    translateToX = 0;
	    translateFromY = point.y - offsety;
	    translateToY = 0;
	    pivotX = 0;
	    pivotY = 0;
	} else if (point.x <= AppUtil.displayWidth / 2
		&& point.y > (AppUtil.displayHeight - 50) / 2) {
	    translateFromX = point.x - offsetx;
	    translateToX = 0;
	    translateFromY = point.y - 580 - offsety;
	    translateToY = 0;
	    pivotX = 0;
	    pivotY = 580;
	} else if (point.x > AppUtil.displayWidth / 2
		&& point.y <= (AppUtil.displayHeight - 50) / 2) {
	    translateFromX = point.x - 680 - offsetx;
	    translateToX = 0;
	    translateFromY = point.y - offsety;
	    translateToY = 0;
	    pivotX = 680;
	    pivotY = 0;
	} else if (point.x > AppUtil.displayWidth / 2
		&& point.y > (AppUtil.displayHeight - 50) / 2) {
	    translateFromX = point.x - 680 - offsetx;
	    translateToX = 0;
	    translateFromY = point.y - 580 - offsety;
	    translateToY = 0;
	    pivotX = 680;
	    pivotY = 580;
	}
    }

    public void attachTo(ViewGroup container) {
	// The root moves only when the container differs. The container must be a RelativeLayout or
	// the cast throws.
	if (parentLayout == null || !parentLayout.equals(container)) {
	    if (parentLayout != null) {
		parentLayout.removeView(rootLayout);
	    }
	    container.addView(rootLayout);
	    parentLayout = (RelativeLayout) container;
	}
    }

    public void show() {
	WindowManager wm = activity.getWindow()
		.getWindowManager();
	Display display = wm.getDefaultDisplay();
	// The entry animation always starts from near the top centre of the screen.
	layoutAt(new Point(display.getWidth() / 2, 50));

	rootLayout.setVisibility(View.VISIBLE);
	AnimationSet set = new AnimationSet(true);
	TranslateAnimation translate = new TranslateAnimation(translateFromX,
		translateToX, translateFromY, translateToY);
	translate.setDuration(700);
	// Scaling from 0 to full size around the pivot runs alongside the translation, both over 700
	// ms.
	ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
	scale.setDuration(700);
	set.addAnimation(scale);
	set.addAnimation(translate);

	frameContent.startAnimation(set);
	// 填充用户名
	SharedPreferences save = activity.getSharedPreferences("userinfo",
		Context.MODE_PRIVATE);
	// Only the last saved username is prefilled; the password field stays empty.
	String tempUsername = save.getString("username", "");
	usernameInput.setText(tempUsername);
    }

    public int getVisibility() {
	return rootLayout.getVisibility();
    }

    public void hide() {
	rootLayout.setVisibility(View.INVISIBLE);
	((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    @Override
    public boolean handleMessage(Message msg) {

	if (msg.what == loginMessage) {
	    formLayout.setVisibility(View.VISIBLE);
	    progressLayout.setVisibility(View.INVISIBLE);
	    LoginResult result = (LoginResult) msg.obj;
	    // Success needs both a result and a sid; a null result means no network, no key or a
	    // failed request.
	    if (result == null || result.sid == null) {
		Toast toast;

		if (result != null && result.message != null) {
		    // A server reply asking for a verification code is replaced with advice to log in on a
		    // phone browser or computer first.
		    if (result.message.contains("请输入校验码")) {
			result.message = "为了您的账户安全，请到手机浏览器或者电脑上进行登录，登录成功后重新启动客户端可正常登录";
		    }
		    toast = Toast.makeText(activity.getApplicationContext(),
			    result.message, Toast.LENGTH_LONG);
		} else {
		    toast = Toast
			    .makeText(
				    activity.getApplicationContext(),
				    activity.getResources().getString(
					    R.string.notice_loadfailed), Toast.LENGTH_LONG);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		SharedPreferences save = activity.getSharedPreferences(
			"userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = save.edit();
		// Any failure drops the saved auto-login value, so it is not reused after a failed login.
		edit.remove("auto_login");
		edit.commit();
		return false;
	    }
	    SharedPreferences save = activity.getSharedPreferences("userinfo",
		    Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = save.edit();
	    // The field keeps the plain sid for SessionManager. The preferences get a copy encrypted
	    // with TripleDesUtil, keyed on the IMSI bytes, or null if encryption throws. ISO-8859-1
	    // maps each byte to one char, so cipher bytes survive the String round trip.
	    sid = result.sid;
	    // encrypt the string
	    if (result.sid != null) {
		try {
		    byte[] encData = TripleDesUtil.encrypt(DeviceUtils
			    .getImsi().getBytes(),
			    result.sid.getBytes("ISO-8859-1"));
		    result.sid = new String(encData, "ISO-8859-1");
		} catch (Exception e) {
		    result.sid = null;
		}
	    }
	    edit.putString("sid", result.sid);
	    edit.putString("userid", result.userId);
	    // This is the trimmed username captured by onClick when the login started.
	    edit.putString("username", username);
	    edit.putString("nick", result.nick);
	    edit.putString("ecode", result.ecode);
	    edit.commit();
	    if (autoLoginBox.isChecked()) {
		String autologin = result.autoLogin;
		try {
		    byte[] encData = TripleDesUtil.encrypt(DeviceUtils
			    .getImsi().getBytes(), autologin.getBytes("ISO-8859-1"));
		    autologin = new String(encData, "ISO-8859-1");
		} catch (Exception e) {
		}
		edit.putString("auto_login", autologin);
		edit.commit();
	    } else {
		edit.remove("auto_login");
		edit.commit();
	    }
	    // The "loginwithww" flag is stored only while its box is checked and removed otherwise.
	    if (wwLoginBox.isChecked()) {
		edit.putBoolean("loginwithww", true);
		edit.commit();
	    } else {
		edit.remove("loginwithww");
		edit.commit();
	    }
	    SessionManager.getInstance(activity.getApplicationContext())
		    .notifyResult(1, sid);
	    hide();
	}
	// Returning false lets the Handler's own handleMessage run as well.
	return false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
	// Only the fade animation has this listener, so this runs at the end of fadeOut and not after
	// show.
	hide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View v) {
	if (((String) v.getTag()).equals("login")) {
	    username = usernameInput.getText().toString().trim();
	    password = passwordInput.getText().toString().trim();

	    // Both fields are checked after trimming; the first empty one makes its row shake and no
	    // login starts.
	    if (username.length() == 0) {
		Animation shake = AnimationUtils.loadAnimation(
			activity.getApplicationContext(), R.anim.shake);
		((RelativeLayout) ((RelativeLayout) formLayout.getChildAt(2))
			.getChildAt(0)).startAnimation(shake);
	    } else if (password.length() == 0) {
		Animation shake = AnimationUtils.loadAnimation(
			activity.getApplicationContext(), R.anim.shake);
		((RelativeLayout) ((RelativeLayout) formLayout.getChildAt(2))
			.getChildAt(1)).startAnimation(shake);
	    } else {
		// The field is cleared before the thread starts; the worker uses the copy already saved in
		// the password field.
		passwordInput.setText("");
		formLayout.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		Thread thread = new Thread(this);
		// As a daemon thread, a pending login does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
		InputMethodManager imm = (InputMethodManager) activity
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
	    }
	} else if (((String) v.getTag()).equals("register")) {
	    // Opens the registration page, preferring the stock browser activity.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("http://member1.taobao.com/member/newbie.htm"));
	    intent.setClassName("com.android.browser",
		    "com.android.browser.BrowserActivity");
	    try {
		activity.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
		// without that browser, any browser opens the page
		intent.setComponent(null);
		activity.startActivity(intent);
	    }
	}
    }

    @Override
    public void run() {
	LoginResult result = null;
	// With no connected or connecting network the result stays null, which handleMessage shows as
	// the load-failed toast.
	if (DeviceUtils.isNetworkConnected(activity.getApplicationContext())) {
	    result = login(username, password, DeviceUtils.getImei(),
		    DeviceUtils.getImsi());
	}
	Message message = new Message();
	message.obj = result;
	message.what = loginMessage;
	handler.sendMessage(message);

    }

}
