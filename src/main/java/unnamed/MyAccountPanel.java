/*
 * Controls an account panel held in a RelativeLayout with a title bar, a web view and a progress
 * view. show brings the panel forward with the progress view visible. A Handler owned by the panel
 * is handed to the web view's DefaultUrlHandler, and the messages it receives show or hide the
 * progress view. Back hides the panel, and logout calls SessionManager.requestLogin and then hides
 * it.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.R;
import com.taobao.mid.browser.TBWebView;

public class MyAccountPanel implements Handler.Callback, View.OnClickListener {

    private RelativeLayout container;
    private Handler uiHandler;
    private TBWebView webView;
    private Activity activity;
    private Button backButton;
    private Button logoutButton;
    private TextView titleView;
    private View progressLayout;
    private String title;
    private Handler handler;

    /**
     * Children are taken by position. Child 0 is the bar holding back (0), logout (2) and title
     * (3); child 1 is the web view; child 2 is the progress view. Reordering the layout breaks these
     * casts.
     */
    public MyAccountPanel(Activity activity, ViewGroup panel, Handler uiHandler) {
        this.activity = activity;
        this.container = (RelativeLayout) panel;
        this.uiHandler = uiHandler;
        webView = (TBWebView)this.container.getChildAt(1);
        RelativeLayout titleBar = (RelativeLayout) this.container.getChildAt(0);
        backButton = (Button)titleBar.getChildAt(0);
        backButton.setOnClickListener(this);
        logoutButton = (Button)titleBar.getChildAt(2);
        logoutButton.setOnClickListener(this);
        titleView = (TextView)titleBar.getChildAt(3);
        progressLayout = (RelativeLayout) this.container.getChildAt(2);
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, and handleMessage then runs on that thread.
        handler = new Handler(this);

        webView.setUrlFilter(new DefaultUrlHandler(handler));
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
        // Stays visible until a 2001 or 2002 message arrives through the handler.
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void loadUrl(String url) {
        webView.requestFocus();
        webView.loadUrl(url);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        // The field keeps the last title set, and the text view shows it at once.
        this.title = title;
        this.titleView.setText(title);
    }

    /**
     * 2003 shows the progress view, while 2001 and 2002 hide it. Returning false leaves the message
     * unconsumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2003:
                progressLayout.setVisibility(View.VISIBLE);
                break;
            case 2001:
                progressLayout.setVisibility(View.GONE);
                break;
            case 2002:
                progressLayout.setVisibility(View.GONE);
                break;
        }
        return false;
    }

	@Override
	public void onClick(View v) {
		// The checks compare view ids, not the button fields, so they rely on the layout giving
		// the buttons these ids.
		if(v.getId() == R.id.mytaobao_back) {
			hide();
		}
		if(v.getId() == R.id.mytaobao_logout) {
			SessionManager.getInstance(activity).requestLogin();
			hide();
		}
	}
}
