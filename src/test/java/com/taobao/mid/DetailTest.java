/*
 * Robolectric tests that drive the item detail overlay through the app's own views, from a day
 * mall cell or from a title-bar search, against a local shop server with its clock at 10:00. Each
 * test clears process-wide state, launches the main activity, reaches the overlay, then taps
 * buttons, tabs and pages and checks views, loaded URLs, dialogs, toasts and what the server
 * recorded. The helpers locate views by child position inside the overlay's layouts, so they
 * depend on those layouts' structure. Every wait runs the main looper in short steps until a
 * condition holds or a timeout fails the test.
 */
package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taobao.mid.browser.TBWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopServer;
import unnamed.DeviceUtils;
import unnamed.SessionManager;

/** The item detail overlay (jobs J38-J50) and its web pages (J61-J63), from the malls and the search list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DetailTest {
    /**
     * DIGITAL is child 1 and WOMENS_SHOES child 5 of the keyword bar, in the order listed;
     * openFromDayMall clicks the TextView inside that RelativeLayout child.
     */
    private static final int DIGITAL = 1; // keyword bar: 促销, 数码, 男装, 男鞋, 女装, 女鞋, 相机
    private static final int WOMENS_SHOES = 5;

    /**
     * Shared by the whole run; tests read its sessions and favourites to see what the app sent.
     */
    private ShopServer shop;
    /**
     * The main activity, torn down after every test.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set only by openFromSearchList; close() destroys it when present.
     */
    private ActivityController<SearchListActivity> results;
    /**
     * The activity whose views the helpers look up; openFromSearchList replaces it with the search
     * list activity, so later lookups go there.
     */
    private Activity screen;
    /**
     * The item grid that openCell taps: the day mall grid or the search list grid.
     */
    private GridView grid;
    /**
     * The overlay root, looked up once the item list has loaded; most assertions read its
     * children.
     */
    private View frame;

    /**
     * State is cleared first, then the server clock is set, then the app is launched, because
     * launch already talks to the server through its update check.
     */
    @Before
    public void launch() throws Exception {
        // A new process has no SessionManager: drop the one an earlier test left with its login state.
        AppDriver.newProcess();
        shop = AppDriver.shop("10:00");
        controller = AppDriver.launch();
        screen = controller.get();
    }

    @After
    public void close() {
        // The search list activity is torn down before the main one, the reverse of the order they
        // were created in.
        if (results != null) {
            results.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void dayMallCellShowsTheItemWithItsPostageTagsAndPicture() {
        // Cell 2 of the digital keyword has a discount price and no mall badge.
        openFromDayMall(DIGITAL, 2);

        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("数码 蓝牙耳机 立体声", title());
        assertEquals("￥ 129.00", summary(0));
        assertEquals("（原价:￥ 159.00元）", ((TextView) frame.findViewById(R.id.delete_price)).getText().toString());
        assertEquals(View.VISIBLE, shown(R.id.delete_price));
        assertEquals("深圳", summary(3));
        assertEquals("760", summary(5));
        assertEquals(View.GONE, shown(R.id.item_mall));
        // The first image view inside the first child of detail_img holds the item picture.
        ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.detail_img)).getChildAt(0)).getChildAt(0);
        // Postage text and the picture arrive after the overlay opens, so the test waits for both
        // before checking the tags filled from the same answers.
        idleUntil(() -> summary(4).equals("卖家承担运费") && picture.getDrawable() != null, 20000);
        assertEquals("全新", summary(6));
        assertEquals(View.GONE, shown(R.id.item_zpbz));
        assertEquals(View.VISIBLE, shown(R.id.item_qtth));
        assertEquals(View.VISIBLE, shown(R.id.item_rsms));
    }

    @Test
    public void descriptionTabShowsTheDescriptionOfTheSignedRequest() {
        openFromDayMall(DIGITAL, 0);

        // The description is loaded as data with about:blank as its base, not by URL.
        idleUntil(() -> shadowOf(tab(0)).getLastLoadDataWithBaseURL() != null, 20000);
        assertEquals("about:blank", shadowOf(tab(0)).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(tab(0)).getLastLoadDataWithBaseURL().data.contains("<h3>数码 智能手机 双卡双待</h3>"));
        // true means the client takes the link over, so the description tab never navigates
        // itself.
        assertTrue(shadowOf(tab(0)).getWebViewClient().shouldOverrideUrlLoading(tab(0), "http://127.0.0.1/elsewhere"));
    }

    @Test
    public void ratingsTabLoadsTheRatingPageAndFollowsItsLinks() {
        openFromDayMall(DIGITAL, 0);

        frame.findViewById(R.id.tab_evaluate).performClick();
        idleUntil(() -> shadowOf(tab(1)).getLastLoadedUrl() != null, 5000);
        // The rating URL is the resource string followed by item id 1015 and the ttid.
        assertEquals(screen.getString(R.string.rate_url) + "1015&ttid=" + DeviceUtils.getTtidInfo(),
                shadowOf(tab(1)).getLastLoadedUrl());
        // The zoom button is hidden on the ratings tab.
        assertEquals(View.INVISIBLE, shown(R.id.zoom));
        // false lets the WebView follow links inside the rating pages itself.
        assertFalse(shadowOf(tab(1)).getWebViewClient().shouldOverrideUrlLoading(tab(1), "http://127.0.0.1/rate?page=2"));
    }

    @Test
    public void sellerTabLoadsTheSellerPageAndStaysOnIt() {
        openFromDayMall(DIGITAL, 0);

        frame.findViewById(R.id.tab_seller).performClick();
        idleUntil(() -> shadowOf(tab(2)).getLastLoadedUrl() != null, 5000);
        // The seller URL joins the resource string, seller id 20013, user_type=1 and the ttid.
        String page = screen.getString(R.string.seller_url) + "20013&user_type=1&ttid=" + DeviceUtils.getTtidInfo();
        assertEquals(page, shadowOf(tab(2)).getLastLoadedUrl());
        // Links elsewhere are taken over, but loading the seller page itself is left to the
        // WebView.
        assertTrue(shadowOf(tab(2)).getWebViewClient().shouldOverrideUrlLoading(tab(2), "http://127.0.0.1/shop"));
        assertFalse(shadowOf(tab(2)).getWebViewClient().shouldOverrideUrlLoading(tab(2), page));
    }

    @Test
    public void pictureOpensTheGalleryWithDotsOrSaysThereIsNone() {
        openFromDayMall(WOMENS_SHOES, 0);
        frame.findViewById(R.id.detail_img).performClick();
        // The gallery lives in a PopupWindow, reached through the application shadow's latest
        // popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        Gallery gallery = content.findViewById(R.id.img_gallery);
        idleUntil(() -> gallery.getVisibility() == View.VISIBLE, 20000);
        assertTrue(popup.isShowing());
        // One index dot per picture of this item, so two.
        assertEquals(2, ((LinearLayout) content.findViewById(R.id.img_index)).getChildCount());
        // getView with a null convertView builds a fresh cell; its child 1 turns INVISIBLE only
        // once picture 1 has been downloaded.
        idleUntil(() -> ((ViewGroup) gallery.getAdapter().getView(1, null, gallery)).getChildAt(1).getVisibility() == View.INVISIBLE, 20000);

        // Tapping the popup's content dismisses it.
        content.performClick();
        assertFalse(popup.isShowing());
        frame.findViewById(R.id.close).performClick();
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);
        // Cell 1 has no large pictures. The content view captured earlier is checked again, so the
        // second open reuses the same popup content and shows the message with the gallery hidden.
        openCell(1);
        frame.findViewById(R.id.detail_img).performClick();
        TextView loading = content.findViewById(R.id.loading_text);
        idleUntil(() -> loading.getText().toString().equals("该商品未设置大图浏览！"), 20000);
        assertEquals(View.INVISIBLE, gallery.getVisibility());
    }

    @Test
    public void buyOpensTheItemPageInTheOverlayAndBackReturns() {
        openFromDayMall(DIGITAL, 0);

        frame.findViewById(R.id.btn_buy).performClick();
        // Buy flips the overlay to child 1, the browser page; child 0 is the detail page.
        assertEquals(1, flipper().getDisplayedChild());
        // The item page load is checked only after 700 ms of looper time have run.
        AppDriver.idle(700);
        // Nobody is signed in yet, so sid is empty.
        String page = auction("1015") + "?sid=&vm=clt";
        assertEquals(page, shadowOf(browser()).getLastLoadedUrl());
        assertEquals("数码 智能手机 双卡双待", ((TextView) frame.findViewById(R.id.browser_text)).getText().toString());

        // With the item page on top of the history, back leaves the browser for the detail page
        // while the overlay stays open.
        shadowOf(browser()).pushEntryToHistory("about:blank");
        shadowOf(browser()).pushEntryToHistory(page);
        frame.findViewById(R.id.back).performClick();
        AppDriver.idle(100);
        assertEquals(0, flipper().getDisplayedChild());
        assertEquals(View.VISIBLE, frame.getVisibility());
    }

    @Test
    public void loginPageOnTheBuyPageSignsInAndGoesOnToItsTarget() throws Exception {
        openFromDayMall(DIGITAL, 0);
        frame.findViewById(R.id.btn_buy).performClick();
        AppDriver.idle(700);

        String target = auction("1015") + "?from=login";
        // The login URL carries the target URL-encoded in TPL_redirect_url.
        String login = "http://m.shop.example/login/login.htm?TPL_redirect_url=" + URLEncoder.encode(target, "UTF-8") + "&style=clt";
        // The client takes the login page over and shows the native login panel instead, which
        // signIn then fills.
        assertTrue(shadowOf(browser()).getWebViewClient().shouldOverrideUrlLoading(browser(), login));
        signIn();
        String sid = SessionManager.getInstance(screen).getSid();
        // The server keeps the new sid as a session of user test.
        assertEquals("test", shop.sessions.get(sid));
        idleUntil(() -> shadowOf(browser()).getLastLoadedUrl().startsWith(target), 5000);
        // The target already has a query, so the sid is appended with &.
        assertEquals(target + "&sid=" + sid, shadowOf(browser()).getLastLoadedUrl());
    }

    @Test
    public void buyFromTheZoomedViewOpensTheItemPageAtOnce() {
        openFromDayMall(DIGITAL, 0);

        frame.findViewById(R.id.zoom).performClick();
        frame.findViewById(R.id.buy_webview).performClick();
        assertEquals(1, flipper().getDisplayedChild());
        // No wait here: from the zoomed view the item page loads at once.
        assertEquals(auction("1015") + "?sid=&vm=clt", shadowOf(browser()).getLastLoadedUrl());
        // webView_title, shown while zoomed, goes away when the browser opens.
        assertEquals(View.GONE, shown(R.id.webView_title));
    }

    @Test
    public void favouriteSignsInFirstThenIsKeptByTheServer() {
        openFromDayMall(DIGITAL, 0);

        // Saving while signed out opens the login panel first; the save completes after sign-in.
        frame.findViewById(R.id.save).performClick();
        signIn();
        idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(Set.of("1015"), shop.favourites(SessionManager.getInstance(screen).getSid()));
    }

    @Test
    public void chatWithTheSellerOpensTheChatPageAndClosesFromOutsideOrItsClosePage() throws Exception {
        openFromDayMall(DIGITAL, 0);

        frame.findViewById(R.id.btn_communicate).performClick();
        signIn();
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        TBWebView page = chat.findViewById(R.id.ww_webview);
        // to_user is the shop name as GBK bytes, Base64-encoded, then URL-encoded.
        String toUser = URLEncoder.encode(Base64.getEncoder().encodeToString("数码港旗舰店".getBytes("GBK")), "UTF-8");
        assertEquals(screen.getString(R.string.wwdialog_url) + "to_user=" + toUser + "&sid=" + SessionManager.getInstance(screen).getSid()
                + "&vm=clt&ttid=" + DeviceUtils.getTtidInfo() + "&returnUrl="
                + URLEncoder.encode(screen.getString(R.string.ww_return_url), "UTF-8") + "1015", shadowOf(page).getLastLoadedUrl());

        // ww_layout, the area around the chat page, closes the dialog.
        chat.findViewById(R.id.ww_layout).performClick();
        assertFalse(chat.isShowing());
        frame.findViewById(R.id.btn_communicate).performClick();
        assertTrue(chat.isShowing());
        // A link to the chat's close page is taken over and closes the dialog once the looper
        // runs.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://im.wap.shop.example/chat/close_dialog.htm?from=ww"));
        AppDriver.idle(100);
        assertFalse(chat.isShowing());
    }

    @Test
    public void shareSendsTheItemPageThroughAChooser() {
        openFromDayMall(DIGITAL, 0);

        frame.findViewById(R.id.share).performClick();
        // Robolectric records the chooser intent instead of starting anything.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("推荐一件宝贝给你", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(auction("1015"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void zoomFillsTheScreenWithTheDescriptionAndBackRestores() {
        openFromDayMall(DIGITAL, 0);
        View part = frame.findViewById(R.id.detail_flipper);

        assertEquals(View.VISIBLE, shown(R.id.zoom));
        frame.findViewById(R.id.zoom).performClick();
        assertEquals(View.VISIBLE, shown(R.id.webView_title));
        assertEquals("数码 智能手机 双卡双待", ((TextView) frame.findViewById(R.id.webview_text)).getText().toString());
        // Zoomed, the flipper takes the full 1280x800 screen given by the test's qualifiers.
        assertEquals(1280, part.getLayoutParams().width);
        assertEquals(800, part.getLayoutParams().height);
        // The first child of detail_content is hidden while zoomed and shown again after back.
        assertEquals(View.GONE, ((ViewGroup) frame.findViewById(R.id.detail_content)).getChildAt(0).getVisibility());

        frame.findViewById(R.id.back_webview).performClick();
        assertEquals(View.GONE, shown(R.id.webView_title));
        // Back restores the width from the detail_width dimension.
        assertEquals((int) screen.getResources().getDimension(R.dimen.detail_width), part.getLayoutParams().width);
        assertEquals(View.VISIBLE, ((ViewGroup) frame.findViewById(R.id.detail_content)).getChildAt(0).getVisibility());
    }

    @Test
    public void closeButtonMaskAndBackKeyCloseTheOverlay() {
        openFromDayMall(DIGITAL, 0);
        frame.findViewById(R.id.close).performClick();
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);

        openCell(0);
        frame.findViewById(R.id.btn_buy).performClick();
        // The first mask tap only leaves the browser; a second tap closes the overlay.
        frame.findViewById(R.id.btn_mask).performClick();
        AppDriver.idle(100);
        assertEquals(0, flipper().getDisplayedChild());
        assertEquals(View.VISIBLE, frame.getVisibility());
        frame.findViewById(R.id.btn_mask).performClick();
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);

        openCell(0);
        frame.findViewById(R.id.save).performClick();
        View panel = waitForLoginPanel();
        // The first back closes only the login panel; the overlay stays open.
        pressBack();
        idleUntil(() -> panel.getVisibility() != View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Cleared so the final assertNull proves the second back closed the overlay without
        // raising any alert dialog.
        ShadowAlertDialog.reset();
        pressBack();
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchListPagesWithPreviousNextAndTheThumbnailStrip() {
        openFromSearchList("数码", 0);

        assertEquals("数码 智能手机 双卡双待", title());
        // The search list shows the price without the ￥ prefix the mall uses.
        assertEquals("1799.00", summary(0));
        assertEquals("（原价:￥ 1999.00元）", ((TextView) frame.findViewById(R.id.delete_price)).getText().toString());
        // Prev is hidden on the first result, next on the last.
        assertEquals(View.INVISIBLE, shown(R.id.detail_prev));
        assertEquals(View.VISIBLE, shown(R.id.detail_next));
        frame.findViewById(R.id.detail_next).performClick();
        AppDriver.idle(100);
        assertEquals("数码 老人手机 大字大声", title());
        assertEquals(View.VISIBLE, shown(R.id.detail_prev));
        frame.findViewById(R.id.detail_prev).performClick();
        AppDriver.idle(100);
        assertEquals("数码 智能手机 双卡双待", title());

        // The thumbnail strip is a GridView three levels under scrollView.
        GridView strip = (GridView) ((ViewGroup) ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.scrollView)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Four results for this word, so the strip has four thumbnails.
        assertEquals(4, strip.getCount());
        strip.performItemClick(strip.getChildAt(3), 3, 3);
        AppDriver.idle(100);
        // A strip tap jumps straight to that result, here the last one.
        assertEquals("数码相机 1600万像素 卡片机", title());
        assertEquals(View.INVISIBLE, shown(R.id.detail_next));

        // A tap on the strip while the closed detail fades out changes nothing.
        frame.findViewById(R.id.close).performClick();
        // idle(0) runs only work due now, so the next tap lands while the close animation is still
        // running.
        AppDriver.idle(0);
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);
    }

    @Test
    public void pageBridgeFinishesLoadsTheDescriptionAndGoesBack() throws Exception {
        openFromDayMall(DIGITAL, 0);
        frame.findViewById(R.id.btn_buy).performClick();
        AppDriver.idle(700);
        // The bridge object registered under the name GoBackAction.
        Object bridge = shadowOf(browser()).getJavascriptInterface("GoBackAction");
        View spinner = ((ViewGroup) frame.findViewById(R.id.browser_layout)).getChildAt(3);
        // Page script reaches the bridge's own calls, not the view with all its methods.
        assertFalse(bridge instanceof WebView);

        assertEquals(View.VISIBLE, spinner.getVisibility());
        js(bridge, "htmlFinsh");
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        // getAliPay answers true for this URL.
        assertEquals(true, js(bridge, "getAliPay", "http://pay.example/cashier"));
        // loadDetail puts item 1016's description into the browser as data.
        js(bridge, "loadDetail", "1016");
        idleUntil(() -> shadowOf(browser()).getLastLoadDataWithBaseURL() != null, 20000);
        assertTrue(shadowOf(browser()).getLastLoadDataWithBaseURL().data.contains("<h3>数码 老人手机 大字大声</h3>"));
        js(bridge, "back");
        assertEquals(0, flipper().getDisplayedChild());
    }

    @Test
    public void pageAlertAndConfirmShowNativeDialogsAndAnswerThePage() {
        openFromDayMall(DIGITAL, 0);
        frame.findViewById(R.id.btn_buy).performClick();
        AppDriver.idle(700);
        WebChromeClient chrome = shadowOf(browser()).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();

        // The JsResult callback records confirmed answers; the refused confirm adds nothing, which
        // is why the list ends with two trues, and the refusal shows up as wasCancelled on its
        // shadow.
        assertTrue(chrome.onJsAlert(browser(), auction("1015"), "已加入购物车", new JsResult(r -> answers.add(r.getResult()))));
        pressDialogButton("已加入购物车", DialogInterface.BUTTON_POSITIVE);
        assertTrue(chrome.onJsConfirm(browser(), auction("1015"), "确定购买？", new JsResult(r -> answers.add(r.getResult()))));
        pressDialogButton("确定购买？", DialogInterface.BUTTON_POSITIVE);
        JsResult refused = new JsResult(r -> answers.add(r.getResult()));
        assertTrue(chrome.onJsConfirm(browser(), auction("1015"), "确定删除？", refused));
        pressDialogButton("确定删除？", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(true, true), answers);
        assertTrue(shadowOf(refused).wasCancelled());

        // The back key leaves either dialog; the page's script is answered all the same.
        JsResult alert = new JsResult(r -> answers.add(r.getResult()));
        chrome.onJsAlert(browser(), auction("1015"), "已收藏", alert);
        // Back cancels the dialog, and its cancel listener cancels the pending result.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppDriver.idle(100);
        JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
        chrome.onJsConfirm(browser(), auction("1015"), "确定离开？", confirm);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppDriver.idle(100);
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled());
    }

    @Test
    public void pageLoadsShowAndHideTheSpinnerAndAChatErrorIsToasted() {
        openFromDayMall(DIGITAL, 0);
        frame.findViewById(R.id.btn_buy).performClick();
        AppDriver.idle(700);
        WebViewClient client = shadowOf(browser()).getWebViewClient();
        // Child 3 of browser_layout is the loading spinner.
        View spinner = ((ViewGroup) frame.findViewById(R.id.browser_layout)).getChildAt(3);

        client.onPageFinished(browser(), auction("1015"));
        AppDriver.idle(100);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        client.onPageStarted(browser(), auction("1016"), null);
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        boolean[] cancelled = {false};
        // The client cancels on SSL errors rather than proceeding.
        client.onReceivedSslError(browser(), new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // Leaves the browser before the chat button is tapped.
        frame.findViewById(R.id.btn_mask).performClick();
        AppDriver.idle(100);
        frame.findViewById(R.id.btn_communicate).performClick();
        signIn();
        TBWebView chat = ShadowDialog.getLatestDialog().findViewById(R.id.ww_webview);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; any load error on the chat page is reported by a
        // toast.
        shadowOf(chat).getWebViewClient().onReceivedError(chat, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(chat).getLastLoadedUrl());
        AppDriver.idle(100);
        assertEquals("旺旺页面加载失败", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void plainItemAfterAMallPromotionShowsItsOwnPriceAndTags() {
        openFromDayMall(DIGITAL, 0);
        idleUntil(() -> summary(4).equals("卖家承担运费"), 20000);
        assertEquals("￥ 1799.00", summary(0));
        // Item 1015 carries the mall badge and the zpbz tag.
        assertEquals(View.VISIBLE, shown(R.id.item_mall));
        assertEquals(View.VISIBLE, shown(R.id.item_zpbz));
        frame.findViewById(R.id.close).performClick();
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);

        // Cell 1 must not keep the badges or the struck price of the item shown before it.
        openCell(1);
        idleUntil(() -> summary(4).equals("快递 10.00元"), 20000);
        assertEquals("数码 老人手机 大字大声", title());
        assertEquals("￥ 299.00", summary(0));
        assertEquals(View.INVISIBLE, shown(R.id.delete_price));
        assertEquals(View.GONE, shown(R.id.item_mall));
        assertEquals(View.GONE, shown(R.id.item_zpbz));
        assertEquals(View.GONE, shown(R.id.item_qtth));
        assertEquals(View.VISIBLE, shown(R.id.item_rsms));
    }

    @Test
    public void favouriteAnswersAreToastedAndAnExpiredSessionSignsInAgain() {
        openFromDayMall(DIGITAL, 0);
        View save = frame.findViewById(R.id.save);

        save.performClick();
        View panel = waitForLoginPanel();
        // Backing out of the login panel ends the save with a failure toast.
        pressBack();
        idleUntil(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        idleUntil(() -> panel.getVisibility() != View.VISIBLE, 5000);

        save.performClick();
        signIn();
        idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        save.performClick();
        // Saving the same item again gets the already-saved message.
        idleUntil(() -> "该宝贝已在收藏夹中".equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Removing the sid on the server expires the session, so the next save must sign in again
        // and then succeed.
        shop.sessions.remove(SessionManager.getInstance(screen).getSid());
        // The count taken here lets the wait see a new toast instead of the earlier success toast
        // with the same text.
        int toasts = ShadowToast.shownToastCount();
        save.performClick();
        signIn();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts, 20000);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("1015"), shop.favourites(SessionManager.getInstance(screen).getSid()));
    }

    @Test
    public void loginPageRedirectTargetsGetTheSidFromThePage() throws Exception {
        openFromDayMall(DIGITAL, 0);
        frame.findViewById(R.id.tab_evaluate).performClick();
        TBWebView page = tab(1);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 5000);
        Object bridge = shadowOf(page).getJavascriptInterface("GoBackAction");

        // Each pair is a login URL and the URL expected after loadUrlLogin with sid S1. The
        // target's key differs per host, an existing sid is replaced where it stands, and a target
        // without a query gets ?sid=.
        String[][] cases = {
            {"http://m.shop.example/login/login.htm?TPL_redirect_url=" + URLEncoder.encode("http://h.example/cart?a=1", "UTF-8") + "&style=clt",
                "http://h.example/cart?a=1&sid=S1"},
            {"http://wapa.shop.example/login/login.htm?redirect_url=" + URLEncoder.encode("http://h.example/pay?sid=old&b=2", "UTF-8"),
                "http://h.example/pay?sid=S1&b=2"},
            {"http://wap.shopnet.example/login/login.htm?v=1&redirectURL=" + URLEncoder.encode("http://h.example/home", "UTF-8"),
                "http://h.example/home?sid=S1"},
        };
        for (String[] c : cases) {
            // The client remembers the login page's target; loadUrlLogin then loads it with the
            // sid.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c[0]);
            js(bridge, "loadUrlLogin", "S1");
            assertEquals(c[1], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void backKeyInTheSearchListClosesTheLoginPanelBeforeTheOverlay() {
        openFromSearchList("数码", 0);

        frame.findViewById(R.id.save).performClick();
        View panel = waitForLoginPanel();
        pressBack();
        idleUntil(() -> panel.getVisibility() != View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, frame.getVisibility());
        pressBack();
        idleUntil(() -> frame.getVisibility() == View.INVISIBLE, 5000);
        // The back key must not finish the search list activity.
        assertFalse(screen.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Picks a keyword of the day mall and taps a cell as soon as the grid shows the keyword's items. */
    private void openFromDayMall(int keyword, int position) {
        grid = screen.findViewById(R.id.scrollrecomitem_gridview);
        // The first items must be in before a keyword is tapped.
        idleUntil(() -> grid.getCount() > 0, 20000);
        LinearLayout keywords = screen.findViewById(R.id.scrollkeyword_layout);
        ((RelativeLayout) keywords.getChildAt(keyword)).getChildAt(0).performClick();
        // A keyword click clears the grid first, so this waits for the keyword's own items in a
        // RecomListAdapter.
        idleUntil(() -> grid.getAdapter() instanceof RecomListAdapter && grid.getCount() > 0, 20000);
        frame = screen.findViewById(R.id.detail_frame);
        openCell(position);
    }

    private void openCell(int position) {
        // getChildAt counts only the laid-out cells, so position must be on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppDriver.idle(100);
    }

    /** Searches from the title bar, waits for the result page to settle and touches a cell of it. */
    private void openFromSearchList(String word, int position) {
        EditText box = screen.findViewById(R.id.searchedit);
        box.setText(word);
        // The search starts SearchListActivity; Robolectric only records the intent, so the test
        // builds that activity itself from it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results = Robolectric.buildActivity(SearchListActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        screen = results.get();
        grid = screen.findViewById(R.id.search_list_grid);
        // Waits until the overlay exists and every result has its picture and postage.
        idleUntil(() -> screen.findViewById(R.id.detail_frame) != null && grid.getCount() > 0 && loaded(grid), 20000);
        // Extra looper time so the results are laid out before a cell is read.
        AppDriver.idle(200);
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up at the cell centre, so the grid's own touch handling chooses the
        // item.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(200);
        frame = screen.findViewById(R.id.detail_frame);
    }

    private static boolean loaded(GridView grid) {
        // A row counts as loaded once it has a pic and a non-empty postage; an empty grid passes,
        // so the caller also checks the count.
        for (int i = 0; i < grid.getCount(); i++) {
            Map item = (Map) grid.getItemAtPosition(i);
            if (item.get("pic") == null || "".equals(item.get("postage"))) {
                return false;
            }
        }
        return true;
    }

    private View waitForLoginPanel() {
        idleUntil(() -> screen.findViewById(R.id.login_frame) != null
                && screen.findViewById(R.id.login_frame).getVisibility() == View.VISIBLE, 20000);
        return screen.findViewById(R.id.login_frame);
    }

    /** Signs in on the login panel with the stand-in's account test / test123. */
    private void signIn() {
        View panel = waitForLoginPanel();
        // The field group is child 2 of login_content's first child; rows 0 and 1 hold the name
        // and password boxes at child 1, and row 3 holds the button.
        ViewGroup fields = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.login_content)).getChildAt(0)).getChildAt(2);
        ((TextView) ((ViewGroup) fields.getChildAt(0)).getChildAt(1)).setText("test");
        ((TextView) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).setText("test123");
        ((ViewGroup) fields.getChildAt(3)).getChildAt(1).performClick();
        // The panel hides once the login answer has come back.
        idleUntil(() -> panel.getVisibility() != View.VISIBLE, 20000);
        AppDriver.idle(100);
    }

    private void pressBack() {
        // Both down and up are sent, as the app may react to either.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(100);
    }

    private static void pressDialogButton(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Alerts and confirms both use this title.
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        AppDriver.idle(100);
    }

    /** Calls a public method of a page bridge as the WebView does for the page's script. */
    private static Object js(Object bridge, String name, Object... args) throws Exception {
        // The first public method with that name is taken whatever its parameters, so overloads
        // cannot be told apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                Object result = m.invoke(bridge, args);
                // Lets the work the call posted to the main looper run before the result is
                // checked.
                AppDriver.idle(100);
                return result;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private String auction(String id) {
        // For id 1015 this is the item_detail_url string followed by -0db2-1015.jhtml.
        return screen.getString(R.string.item_detail_url) + "-0db2-" + id + ".jhtml";
    }

    private String title() {
        // The title is the third child of detail_prev's parent.
        return ((TextView) ((ViewGroup) frame.findViewById(R.id.detail_prev).getParent()).getChildAt(2)).getText().toString();
    }

    private String summary(int child) {
        // Siblings of delete_price by index: 0 price, 3 location, 4 postage, 5 sold count, 6 item
        // condition, as the day mall test reads them.
        return ((TextView) ((ViewGroup) frame.findViewById(R.id.delete_price).getParent()).getChildAt(child)).getText().toString();
    }

    private int shown(int id) {
        return frame.findViewById(id).getVisibility();
    }

    private ViewFlipper flipper() {
        // The flipper's child 0 is the detail page and child 1 the browser.
        return (ViewFlipper) frame.findViewById(R.id.detail_content).getParent();
    }

    private TBWebView tab(int index) {
        // Child 4 of detail_content holds the tab pages: 0 description, 1 ratings, 2 seller.
        ViewGroup pages = (ViewGroup) ((ViewGroup) frame.findViewById(R.id.detail_content)).getChildAt(4);
        return (TBWebView) ((ViewGroup) pages.getChildAt(index)).getChildAt(0);
    }

    private TBWebView browser() {
        // Child 2 of browser_layout is the item page browser.
        return (TBWebView) ((ViewGroup) frame.findViewById(R.id.browser_layout)).getChildAt(2);
    }
}
