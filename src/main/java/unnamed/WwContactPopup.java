/*
 * Manages a focusable popup holding a TBWebView page, a nickname label, a login toggle button and
 * a content area, placed at resource-defined coordinates by screen orientation. filterHandler
 * routes messages to handleMessage: 1 loads the page for a session id, 2001 reveals the loaded
 * page, 2002 reports a failed load, 0 dismisses the popup and blanks the page, 2004 resets the
 * session through SessionManager, and 3637 is forwarded to the outer handler. pageBlank is set
 * when the page is blanked and cleared when a session page loads, so a 2001 after blanking keeps
 * the web view hidden.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.mid.MainActivity;
import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;
import com.taobao.mid.browser.TBWebView;

import java.util.HashMap;

//无线旺旺登录窗口
public class WwContactPopup implements Handler.Callback {
    private Activity activity;
    private View anchorView;
    TBWebView webView;
    View progressView;
    final PopupWindow popupWindow;
    private RelativeLayout contentLayout;
    private TextView nicknameText;
    private ImageButton loginButton;
    private RelativeLayout contentView;
    final Handler handler;
    private Handler filterHandler;
    boolean loggedIn=false;
    boolean pageBlank=false;
    /**
     * Extra request headers; loadSession sends them only while non-empty, and release empties
     * them.
     */
    private HashMap headers = new HashMap();

    
    //初始化代码
    public WwContactPopup(Handler handler, RelativeLayout anchorLayout, Activity activity) {
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_ww_contact, null);
            contentLayout = (RelativeLayout)view.findViewById(R.id.ww_contact_layout);
            this.popupWindow = new PopupWindow(this.contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setFocusable(true);
            // A background drawable lets the focusable popup be dismissed by touching outside it
            // or pressing back.
            this.popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
            // Clicks on the content and dismissal of the popup are passed to listeners that
            // receive this object.
            this.popupWindow.getContentView().setOnClickListener(new WebPanelCloseListener(this));
            this.popupWindow.setOnDismissListener(new WebPanelDismissListener(this));
            this.handler = handler;
            this.activity = activity;
            this.anchorView = anchorLayout;
            this.filterHandler = new Handler(this); //这个句柄负责取消等待转动的小菊花和显示出网页内容
            webView = (TBWebView)contentLayout.findViewById(R.id.ww_webview); //获得webvew对象
            // The filter is built on filterHandler, the handler whose messages this class
            // processes in handleMessage.
            webView.setUrlFilter(new WwUrlFilter(filterHandler));
            progressView = contentLayout.findViewById(R.id.progress_layout);
            nicknameText = (TextView)contentLayout.findViewById(R.id.wwcontact_nickname);
            loginButton = (ImageButton)contentLayout.findViewById(R.id.wwLoginButton);
            loginButton.setOnClickListener(new WebPanelToggleListener(this));
            contentView = (RelativeLayout)contentLayout.findViewById(R.id.wwcontact_content);
            /* 自定义的 headers，api > 7 时随请求一起发送 */
            String ref = "http://m.mall.example";
            headers.put("Referer", ref);

    }

    //弹出网页登录框
    public void show() {
        // Only landscape and portrait show the popup; any other orientation leaves it unshown.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            // getDimension returns pixels as a float; the cast drops any fraction.
            int x = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_land_x);
            int y = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_y);
            // Only the exact release string 3.0 matches; the popup then sits 45 pixels higher, so
            // y 120 becomes 75.
            if (Build.VERSION.RELEASE.equals("3.0"))
                y -= 45;
            // With no gravity, x and y are measured from the top left.
            this.popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, x, y);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            int x = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_port_x);
            int y = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_y);
            if (Build.VERSION.RELEASE.equals("3.0"))
                y -= 45;
            this.popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, x, y);
        }
    }


  //设置昵称
    public void setNickname(String nickname)
    {
      this.nicknameText.setText(nickname);
    }

  //设置登录状态
    public void setLoggedIn(boolean loggedIn)
    {
      this.loggedIn= loggedIn;
      if (!loggedIn)
      {
        this.loginButton.setBackgroundResource(R.drawable.loginaliww);
        // The content area takes space only once the user is logged in.
        this.contentView.setVisibility(View.GONE);
      }
      else
      {
        this.loginButton.setBackgroundResource(R.drawable.loginoutaliww);
        this.contentView.setVisibility(View.VISIBLE);
      }
    }

  //更新弹窗位置
  public void updatePosition()
  {

      if(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
          int x = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_land_x);
          int y = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_y);
          if(android.os.Build.VERSION.RELEASE.equals("3.0"))
              y -= 45;
          // Width and height of -1 keep the current size, and true forces the update; other
          // orientations leave the popup where it is.
          this.popupWindow.update(x,y,-1,-1,true);
      }else
      if(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
          int x = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_port_x);
          int y = (int)activity.getResources().getDimension(R.dimen.wwcontact_postion_y);
          if(android.os.Build.VERSION.RELEASE.equals("3.0"))
              y -= 45;
          this.popupWindow.update(x,y,-1,-1,true);
      }
      
  }
    public boolean isShowing() {
        return popupWindow.isShowing();
    }
    
    
    public void loadSession(String session) {
        StringBuilder urlBuilder = new StringBuilder();

        // wwcontactUrl is followed directly by vm=clt with no separator, so it needs its own ? or
        // &; the session is appended unencoded, so abc gives ...vm=clt&sid=abc&ttid=..., and a
        // null session gives sid=null.
        urlBuilder.append(TaoApplication.wwcontactUrl).append("vm=clt");
        urlBuilder.append("&sid=").append(session);
        urlBuilder.append("&ttid=").append(DeviceUtils.getTtidInfo());
        // api > 7 时带上自定义的 headers
        if(headers.size() > 0 && android.os.Build.VERSION.SDK_INT > 7)
          webView.loadUrl(urlBuilder.toString(), headers);
        else
          webView.loadUrl(urlBuilder.toString());
        // Clearing pageBlank lets the next 2001 message reveal the web view.
        pageBlank=false;
    }
    
    
    //释放资源
    public void release(){
        // After destroy the web view must not be used, so the popup is finished once this runs.
        headers.clear();
        this.webView.destroy();
    }
    
    
    public void clearPage(){
        this.webView.clearView(); //清除视图
        // The web view stays hidden, and pageBlank keeps a 2001 message from showing it, until
        // loadSession runs.
        this.webView.setVisibility(View.INVISIBLE); //隐藏视图
        this.webView.loadUrl("about:blank"); //打开空白页面
        this.pageBlank = true;
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2001)
        {
          // A blanked page keeps the progress view and web view as they are.
          if (!pageBlank)
          {
            this.progressView.setVisibility(View.INVISIBLE);
            this.webView.setVisibility(View.VISIBLE);
          }
        }
        else if (msg.what == 2002)
        {
          // The web view is cleared and hidden too, so nothing of the failed page stays on screen.
          this.webView.clearView();
          this.webView.invalidate();
          this.progressView.setVisibility(View.INVISIBLE);
          this.webView.setVisibility(View.INVISIBLE);
          Toast toast = Toast.makeText(this.activity
                  .getApplicationContext(), this.activity.getResources()
                  .getString(R.string.notice_wwloadfailed), 5000);
          /* 加载失败：隐藏进度并提示 */
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
        else if(msg.what == 1){ 
            // msg.obj must be the session id String; any other type throws ClassCastException.
            this.loadSession((String) msg.obj);
        }
        else if(msg.what == 0){ 
          // The popup is dismissed first; the web view is blanked but made visible again, while
          // pageBlank stops 2001 from touching it until the next loadSession.
          this.popupWindow.dismiss();
          this.webView.clearView();
          this.webView.loadUrl("about:blank");
          this.pageBlank = true;
          this.webView.setVisibility(View.VISIBLE);
        }
        else if (msg.what == 2004) {
            // 重置会话并重新获取 sid
            RelativeLayout parentLayout = null;
            // The layout passed to SessionManager depends on the activity: mainactivity for
            // MainActivity, search_list_layout otherwise.
            if (activity instanceof MainActivity) {
                parentLayout = (RelativeLayout) activity
                        .findViewById(R.id.mainactivity);
            } else {
                parentLayout = (RelativeLayout) activity
                        .findViewById(R.id.search_list_layout);
            }

            SessionManager sessionManager = SessionManager
                    .getInstance(activity);
            sessionManager.setLayout(parentLayout);

            // Ready state and sid are cleared before filterHandler is registered, under 15 for
            // MainActivity and 16 otherwise; putHandler's returned String, which DetailLoader uses
            // as the sid, is ignored here.
            sessionManager.resetReady();
            sessionManager.clearSid();
            if (activity instanceof MainActivity) {
                sessionManager.putHandler(15,
                        filterHandler);
            } else {
                sessionManager.putHandler(16,
                        filterHandler);
            }
        }

        if(msg.what == 2002){
            
        }
        // Checked outside the else-if chain; a new Message carries the same what and String obj to
        // the outer handler, since msg itself is still being dispatched.
        if (msg.what == 3637)
        {
          Message forward = new Message();
          forward.what = 3637;
          forward.obj = ((String)msg.obj);
          this.handler.sendMessage(forward);
        }
        // Returning true for every message means the Handler's own handleMessage is never called.
        return true;
    }

}
