/*
 * Robolectric tests that drive the title bar's login popup from start to finish against a local
 * shop server. launch() resets static state to that of a new process and opens the main activity.
 * Each test then clicks through the popup with the static helpers and waits with idleUntil for the
 * account button to replace the login button. The assertions read the SessionManager singleton's
 * sid, the "userinfo" preferences and the server's session map, so a successful sign-in means the
 * server has stored the sid under the user name. The helpers are package-visible for other tests,
 * and they find views by type and label through TitleBarTest.find and all.
 */
package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static com.taobao.mid.TitleBarTest.all;
import static com.taobao.mid.TitleBarTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URI;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopServer;
import unnamed.AutoLoginRequest;
import unnamed.DeviceUtils;
import unnamed.SessionManager;
import unnamed.TripleDesUtil;

/**
 * Every test resolves resources with the landscape 1280x800 dp mdpi qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginTest {
    /**
     * The server returned by AppDriver.shop; its sessions map ties each issued sid to a user name,
     * which the tests read back to prove that a login reached it.
     */
    private ShopServer shop;
    private ActivityController<MainActivity> controller;
    /**
     * Set only by the result-list test, so it stays null elsewhere; close() destroys it only when
     * present.
     */
    private ActivityController<SearchListActivity> list;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // The server is created with a 10:00 clock before the process reset and the launch.
        shop = AppDriver.shop("10:00");
        // Clearing static state first keeps a sid or singleton from an earlier test from leaking
        // into this one.
        AppDriver.newProcess();
        controller = AppDriver.launch();
        activity = controller.get();
    }

    @After
    public void close() {
        // A result list opened by the test is torn down first; the main controller is always
        // destroyed after it.
        if (list != null) {
            list.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void signingInSendsThePasswordByRsaKeepsTheSidAndTurnsTheTitleBar() {
        openLoginPopup(activity);
        fillAndSubmit(activity, "test", "test123");
        // The account button becoming visible is the sign that the sign-in request came back and
        // succeeded, so the test waits for it for up to 20 s.
        idleUntil(() -> accountButton(activity).getVisibility() == View.VISIBLE, 20000);

        assertEquals(View.INVISIBLE, loginButton(activity).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
        String sid = SessionManager.getInstance(activity).getSid();
        assertEquals("test", shop.sessions.get(sid));
        SharedPreferences prefs = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The value saved under "sid" must differ from the live sid, so the plain session id is
        // not what lands in the preferences.
        assertNotEquals(sid, prefs.getString("sid", null));
        assertEquals("测试买家", prefs.getString("nick", null));
        assertEquals("test", prefs.getString("username", null));
        // Auto login was left unticked, so no token may be kept.
        assertNull(prefs.getString("auto_login", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheUserCanTryAgain() {
        openLoginPopup(activity);
        fillAndSubmit(activity, "test", "wrong");
        // The toast is the only visible result of the failed request, so the test waits for it
        // rather than for a view change.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);

        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
        assertEquals(View.VISIBLE, loginButton(activity).getVisibility());
        // A failed login must leave no sid behind.
        assertNull(SessionManager.getInstance(activity).getSid());

        // The popup is still open, so a second try works without reopening it.
        fillAndSubmit(activity, "test", "test123");
        idleUntil(() -> accountButton(activity).getVisibility() == View.VISIBLE, 20000);
        assertEquals("test", shop.sessions.get(SessionManager.getInstance(activity).getSid()));
    }

    @Test
    public void closingThePopupCancelsAndTheLoginButtonOpensItAgain() {
        openLoginPopup(activity);
        // The close button is found by its label inside the popup content only.
        find(activity.findViewById(R.id.login_content), Button.class, "关闭").performClick();
        // One second of idle lets the popup finish hiding before its visibility is checked.
        AppDriver.idle(1000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_frame).getVisibility());

        // openLoginPopup waits for the frame to show, so reaching the end proves the login button
        // still opens the popup after a cancel.
        openLoginPopup(activity);
    }

    @Test
    public void withAutoLoginTickedTheNextLaunchSignsInByTokenWithoutThePopup() throws Exception {
        openLoginPopup(activity);
        // Ticking this box before submitting makes the app keep a token under "auto_login".
        find(activity.findViewById(R.id.login_content), CheckBox.class, "自动登录").setChecked(true);
        fillAndSubmit(activity, "test", "test123");
        idleUntil(() -> accountButton(activity).getVisibility() == View.VISIBLE, 20000);
        String first = SessionManager.getInstance(activity).getSid();
        controller.pause().stop().destroy();

        // A fresh process drops the singleton and its sid, so only the kept token can sign in
        // again.
        AppDriver.newProcess();
        controller = AppDriver.launch();
        activity = controller.get();
        // The token is not used at launch: the login button still shows until it is clicked.
        assertEquals(View.VISIBLE, loginButton(activity).getVisibility());
        loginButton(activity).performClick();
        idleUntil(() -> accountButton(activity).getVisibility() == View.VISIBLE, 20000);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
        String sid = SessionManager.getInstance(activity).getSid();
        // A new sid that the server maps to "test" shows that the token opened a new server
        // session rather than reusing the old one.
        assertNotEquals(first, sid);
        assertEquals("test", shop.sessions.get(sid));
    }

    @Test
    public void autoLoginWithABadTokenFallsBackToThePopup() throws Exception {
        // A token the stand-in never gave out, kept as the app keeps one.
        byte[] token = TripleDesUtil.encrypt(DeviceUtils.getImsi().getBytes(), "0123456789abcdef".getBytes("ISO-8859-1"));
        // ISO-8859-1 maps each byte to one char and back, so the encrypted bytes survive being
        // stored as a string; commit writes them before the popup opens.
        activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("auto_login", new String(token, "ISO-8859-1")).commit();

        // Even with a token present, the click still ends in the popup, which openLoginPopup waits
        // for.
        openLoginPopup(activity);
        // No sid exists, so the token did not sign in.
        assertNull(SessionManager.getInstance(activity).getSid());
        fillAndSubmit(activity, "test", "wrong");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        // By the time the failed login's toast shows, the rejected token has been removed from the
        // preferences.
        assertNull(activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("auto_login", null));
    }

    @Test
    public void registerOpensTheRegisterPageInABrowser() {
        openLoginPopup(activity);
        find(activity.findViewById(R.id.login_content), ImageButton.class, "注册").performClick();

        // Registering starts an activity rather than changing the popup, and Robolectric records
        // it as the next started intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://member1.taobao.com/member/newbie.htm", browser.getDataString());
        // The intent names the browser package explicitly.
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
    }

    @Test
    public void accountPanelShowsTheNickLoadsTheAccountPageHidesAndLogsOut() {
        // Auto login and chat are both on, so logging out has a token to clear and a chat status
        // to reset.
        signIn(activity, true, true);
        accountButton(activity).performClick();

        View panel = accountPanel(activity);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(find(panel, TextView.class, "测试买家") != null);
        // The panel's web view must have loaded the account URL with the current sid;
        // assertAccountPage checks it.
        assertAccountPage(activity);

        // The back button hides the panel as GONE, not INVISIBLE.
        activity.findViewById(R.id.mytaobao_back).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        accountButton(activity).performClick();
        activity.findViewById(R.id.mytaobao_logout).performClick();
        // 100 ms of idle lets the logout's posted UI work run before the title bar is checked.
        AppDriver.idle(100);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, loginButton(activity).getVisibility());
        assertEquals(View.INVISIBLE, accountButton(activity).getVisibility());
        assertNull(SessionManager.getInstance(activity).getSid());
        assertNull(activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("auto_login", null));
        // Logging out puts the chat status button back on its offline drawable, which is checked
        // through the resource id the drawable was created from.
        ImageButton status = find(activity.getWindow().getDecorView(), ImageButton.class, "在线状态");
        assertEquals(R.drawable.wwstatus_no_online, shadowOf(status.getBackground()).getCreatedFromResId());
    }

    @Test
    public void signingInOnTheResultListTurnsItsTitleBarAndTheMainOne() {
        activity.<TextView>findViewById(R.id.searchedit).setText("男鞋");
        activity.findViewById(R.id.searchbutton).performClick();
        // The search started SearchListActivity; its recorded intent builds a second controller,
        // kept in list so close() can destroy it.
        list = Robolectric.buildActivity(SearchListActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        SearchListActivity screen = list.get();
        AppDriver.idle(1000); // the screen makes its filter bar 500 ms after it opens

        // The list screen has its own title bar, and signing in there uses neither auto login nor
        // chat.
        signIn(screen, false, false);
        assertEquals(View.INVISIBLE, loginButton(screen).getVisibility());
        // A short idle lets the main activity's title bar catch up with the new session.
        AppDriver.idle(100);
        // The main screen's account button shows as well, so a login made on one screen reaches
        // the other.
        assertEquals(View.VISIBLE, accountButton(activity).getVisibility());
        accountButton(screen).performClick();
        assertAccountPage(screen);
    }

    @Test
    public void registerWithoutThatBrowserOpensThePageInAnother() {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://member1.taobao.com/member/newbie.htm"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Registers an activity that answers the register URL, and makes Robolectric check that
        // started activities exist, so an intent aimed at the named browser package can no longer
        // be started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        openLoginPopup(activity);
        find(activity.findViewById(R.id.login_content), ImageButton.class, "注册").performClick();

        // The app then starts an implicit intent for the same page instead, with the same data and
        // no component.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getDataString(), started.getDataString());
        assertNull(started.getComponent());
    }

    @Test
    public void theAutoLoginRequestCarriesItsDataUrlEncoded() throws Exception {
        String url = new AutoLoginRequest("0123456789abcdef").buildUrl(TaoApplication.apiBaseUrl);
        // Because .* is greedy, everything up to the last "&data=" is stripped, leaving only the
        // raw data value.
        String data = new URI(url).getRawQuery().replaceFirst(".*&data=", "");
        // Decoding must give back the JSON object that holds the token, so the data parameter has
        // to be URL-encoded in the URL.
        assertEquals("{\"token\":\"0123456789abcdef\"}", URLDecoder.decode(data, "UTF-8"));
    }

    private static View accountPanel(Activity activity) {
        // The panel is the grandparent of its back button, so changing the nesting of the panel
        // layout breaks this lookup.
        return (View) activity.findViewById(R.id.mytaobao_back).getParent().getParent();
    }

    private static void assertAccountPage(Activity activity) {
        WebView page = find(accountPanel(activity), WebView.class, null);
        // The expected URL is the string resource followed directly by "sid=" and the current sid,
        // with nothing between them.
        assertEquals(activity.getString(R.string.mytaobao_url) + "sid=" + SessionManager.getInstance(activity).getSid(),
                shadowOf(page).getLastLoadedUrl());
    }

    /** Signs in as test / test123 through the title bar's login button and the popup. */
    static void signIn(Activity activity, boolean autoLogin, boolean chat) {
        openLoginPopup(activity);
        View content = activity.findViewById(R.id.login_content);
        // Both boxes are set either way, so a tick left over from an earlier popup cannot carry
        // over.
        find(content, CheckBox.class, "自动登录").setChecked(autoLogin);
        find(content, CheckBox.class, "同时登录聊天").setChecked(chat);
        fillAndSubmit(activity, "test", "test123");
        idleUntil(() -> accountButton(activity).getVisibility() == View.VISIBLE, 20000);
    }

    static void openLoginPopup(Activity activity) {
        loginButton(activity).performClick();
        // Returns only once the login frame is visible, waiting up to 20 s.
        idleUntil(() -> activity.findViewById(R.id.login_frame).getVisibility() == View.VISIBLE, 20000);
    }

    static void fillAndSubmit(Activity activity, String username, String password) {
        View content = activity.findViewById(R.id.login_content);
        // The first AutoCompleteTextView in the popup takes the user name and the second the
        // password, so the order of views in the layout decides which is which.
        all(content, AutoCompleteTextView.class).get(0).setText(username);
        all(content, AutoCompleteTextView.class).get(1).setText(password);
        // The submit button has the same label as the title bar's login button, so it is looked up
        // inside the popup content only.
        find(content, ImageButton.class, "登录").performClick();
    }

    static ImageButton loginButton(Activity activity) {
        // Searches the whole window by type and label.
        return find(activity.getWindow().getDecorView(), ImageButton.class, "登录");
    }

    static ImageButton accountButton(Activity activity) {
        return find(activity.getWindow().getDecorView(), ImageButton.class, "我的账户");
    }

    /**
     * Static state as a new process has it: no SessionManager singleton (its first use clears the
     * sid), no suggestion list and the chat status offline.
     */
}
