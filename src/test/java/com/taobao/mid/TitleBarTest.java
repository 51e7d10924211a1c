/*
 * Tests the search and contact title bar of the main screen and of the result list. launch() sets
 * the clock, calls AppDriver.newProcess and opens the main screen, then keeps the search box, the
 * suggestion panel and its list. The search tests type and click, then read the intent the screen
 * asked Robolectric to start. The contact tests sign in through the LoginTest helpers and inspect
 * the popup panel, its WebView and the status icon. close() destroys any service or result list a
 * test created, and then the main screen. find and all walk view trees by type and by text or
 * description.
 */
package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceUtils;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TitleBarTest {
    private ActivityController<MainActivity> controller;
    private ActivityController<SearchListActivity> list;
    /**
     * Set only by the polling test, which builds the service from the intent the main screen
     * started.
     */
    private ServiceController<WWMessageService> service;
    private MainActivity activity;
    private EditText box;
    private View suggestions;
    private ListView rows;

    @Before
    public void launch() throws Exception {
        AppDriver.shop("10:00");
        AppDriver.newProcess();
        controller = AppDriver.launch();
        activity = controller.get();
        box = activity.findViewById(R.id.searchedit);
        suggestions = activity.findViewById(R.id.suggestion_layout);
        // rows is the first ListView under the suggestion panel; a null label matches any.
        rows = find(suggestions, ListView.class, null);
    }

    @After
    public void close() {
        if (service != null) {
            service.destroy();
        }
        if (list != null) {
            list.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void typingShowsTheServersSuggestionsWithCountsUnderMatchingRecentSearches() throws Exception {
        search("女装 针织开衫");
        awaitSuggestionLookup(); // a late answer for the old keyword would replace the new one's
        box.performClick();
        box.setText("");
        box.setText("女装");
        idleUntil(() -> suggestions.getVisibility() == View.VISIBLE && rows.getCount() > 1, 20000);

        assertEquals(View.VISIBLE, rows.getVisibility());
        // Row 0 is the earlier search that starts with the typed word: grey, with no count.
        assertRow(0, "女装 针织开衫", "");
        TextView history = rows.getAdapter().getView(0, null, rows).findViewById(R.id.keyword);
        assertEquals(0xffb2b2b2, history.getCurrentTextColor());
        // Row 1 is the server's suggestion with its count, the same 4 results the list finds for
        // 女装.
        assertRow(1, "女装", "4");
    }

    @Test
    public void tappingTheEmptyBoxShowsRecentSearchesAndClearEmptiesThem() {
        search("男鞋");
        search("女包");
        box.setText("");
        box.performClick();

        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Recent searches appear newest first.
        assertEquals(2, rows.getCount());
        assertRow(0, "女包", "");
        assertRow(1, "男鞋", "");

        find(suggestions, ImageButton.class, "清除历史").performClick();
        assertEquals(0, rows.getCount());
        // Clearing hides the panel, and a later tap on the empty box no longer opens it because
        // nothing is left to show.
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
        box.performClick();
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
    }

    @Test
    public void searchButtonKeyboardAndSuggestionRowOpenTheResultList() {
        box.setText("");
        searchButton().performClick();
        assertEquals(activity.getString(R.string.notice_no_text), ShadowToast.getTextOfLatestToast());
        // An empty box shows a toast, runs an animation on the edit area and starts nothing.
        assertNotNull(activity.findViewById(R.id.edit_layout).getAnimation());
        assertNull(shadowOf(activity).getNextStartedActivity());

        box.setText("男鞋");
        searchButton().performClick();
        assertSearchOpened("男鞋");

        box.setText("女包");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearchOpened("女包");

        box.setText("");
        box.performClick();
        // Row 1 is the older search, 男鞋; picking it copies the word into the box and opens its
        // results.
        rows.performItemClick(null, 1, 1);
        assertSearchOpened("男鞋");
        assertEquals("男鞋", box.getText().toString());
    }

    @Test
    public void searchingInsideTheResultListStartsANewSearchThere() {
        // The intent that search returns is used to build the result screen, so the list runs the
        // same keyword.
        list = Robolectric.buildActivity(SearchListActivity.class, search("男鞋")).setup();
        SearchListActivity screen = list.get();
        View bar = screen.findViewById(R.id.search_list_layout);
        idleUntil(() -> find(bar, TextView.class, "找到相关宝贝2件") != null, 20000);
        AppDriver.idle(1000); // the screen makes its filter bar 500 ms after it opens

        EditText listBox = screen.findViewById(R.id.searchedit);
        listBox.setText("女装");
        screen.findViewById(R.id.searchbutton).performClick();
        idleUntil(() -> find(bar, TextView.class, "找到相关宝贝4件") != null, 20000);
        // A search on the result list reloads that screen and does not start another activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void contactButtonSignsInFirstThenOpensTheContactPageWithTheSid() {
        contactButton().performClick();
        idleUntil(() -> activity.findViewById(R.id.login_frame).getVisibility() == View.VISIBLE, 20000);
        LoginTest.fillAndSubmit(activity, "test", "test123");
        idleUntil(() -> LoginTest.accountButton(activity).getVisibility() == View.VISIBLE, 20000);
        // The first click only led to the sign-in; the contact panel is not opened by it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        contactButton().performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        View content = panel.getContentView();
        assertEquals("测试买家", ((TextView) content.findViewById(R.id.wwcontact_nickname)).getText().toString());
        WebView page = content.findViewById(R.id.ww_webview);
        // The page is ww_contact_url followed by vm=clt, the session's sid and the device's ttid.
        assertEquals(activity.getString(R.string.ww_contact_url) + "vm=clt&sid=" + sid() + "&ttid=" + DeviceUtils.getTtidInfo(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theContactPanelsToggleMarksTheChatStatusOnlineAndOffline() {
        LoginTest.signIn(activity, false, false);
        ImageButton status = find(activity.getWindow().getDecorView(), ImageButton.class, "在线状态");
        assertEquals(R.drawable.wwstatus_no_online, shadowOf(status.getBackground()).getCreatedFromResId());
        contactButton().performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View page = panel.getContentView().findViewById(R.id.wwcontact_content);
        // While the chat status is offline, the panel hides its page.
        assertEquals(View.GONE, page.getVisibility());

        // The login button toggles: the first click marks the chat online, shows the page and
        // changes the icon.
        panel.getContentView().findViewById(R.id.wwLoginButton).performClick();
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(R.drawable.wwstatus_online, shadowOf(status.getBackground()).getCreatedFromResId());

        panel.getContentView().findViewById(R.id.wwLoginButton).performClick();
        AppDriver.idle(100);
        assertFalse(panel.isShowing());
        // The second click closes the panel, blanks the page, puts back the offline icon and
        // clears the session's chat flag.
        assertEquals("about:blank", shadowOf((WebView) panel.getContentView().findViewById(R.id.ww_webview)).getLastLoadedUrl());
        assertEquals(R.drawable.wwstatus_no_online, shadowOf(status.getBackground()).getCreatedFromResId());
        assertFalse(SessionManager.getInstance(activity).isLoginWithWw());
    }

    @Test
    public void aChatLinkInTheContactPageOpensTheChatDialog() {
        LoginTest.signIn(activity, false, true);
        contactButton().performClick();
        WebView page = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ww_webview);
        String link = activity.getString(R.string.wwdialog_url) + "to_user=abc&sid=" + sid();
        // true means the panel's client takes the link itself and opens the chat dialog, which
        // loads the link with &vm=clt added.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        AppDriver.idle(100);

        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        WebView chatPage = find(chat.getWindow().getDecorView(), WebView.class, null);
        assertEquals(link + "&vm=clt", shadowOf(chatPage).getLastLoadedUrl());
    }

    @Test
    public void aLoginPageInTheContactPanelSignsInAgainAndReloadsIt() {
        LoginTest.signIn(activity, false, true);
        String first = sid();
        contactButton().performClick();
        WebView page = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ww_webview);
        String login = "http://m.shop.example/login/login.htm";
        // A login page opened inside the panel is taken over by the client, which shows the app's
        // own sign-in form.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, login));
        idleUntil(() -> activity.findViewById(R.id.login_frame).getVisibility() == View.VISIBLE, 20000);

        LoginTest.fillAndSubmit(activity, "test", "test123");
        idleUntil(() -> sid() != null, 20000);
        AppDriver.idle(100);
        assertNotEquals(first, sid());
        // The & on both sides makes the whole new sid match, so a sid that is only the start of a
        // longer one cannot pass.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&sid=" + sid() + "&"));
    }

    @Test
    public void whileSignedInTheServicePollsForMessagesAndTheStatusIconWinks() throws Exception {
        // The login1 count before the sign-in is the baseline for the check at the end.
        int pings = AppDriver.shop("10:00").pingCount("login1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the test creates the service itself from
        // the recorded intent.
        service = Robolectric.buildService(WWMessageService.class, started).create();
        LoginTest.signIn(activity, false, true);
        ImageButton status = find(activity.getWindow().getDecorView(), ImageButton.class, "在线状态");
        assertEquals(R.drawable.wwstatus_online, shadowOf(status.getBackground()).getCreatedFromResId());

        // The service's first poll comes 20 s (real time) after it starts; the sign-in's login1
        // ping, 10 s after the sign-in.
        idleUntil(() -> status.getBackground() instanceof AnimationDrawable, 30000);
        // The winking icon is a running AnimationDrawable that replaces the still online picture.
        assertTrue(((AnimationDrawable) status.getBackground()).isRunning());
        assertTrue(AppDriver.shop("10:00").pingCount("login1") > pings);
    }

    @Test
    public void historyKeepsTheLatestTwentyDistinctSearches() {
        for (int i = 1; i <= 21; i++) {
            search("词" + i);
        }
        // Repeating 词21 adds no entry: the list holds 20, from 词21 at row 0 down to 词2 at row 19,
        // and 词1 has dropped off.
        search("词21");
        box.setText("");
        box.performClick();

        assertEquals(20, rows.getCount());
        assertRow(0, "词21", "");
        assertRow(19, "词2", "");
    }

    private String sid() {
        return SessionManager.getInstance(activity).getSid();
    }

    private View contactButton() {
        return find(activity.getWindow().getDecorView(), ImageButton.class, "联系人");
    }

    /**
     * Types the keyword, presses search and returns the started intent after checking its target
     * and its search extra.
     */
    private Intent search(String keyword) {
        box.setText(keyword);
        searchButton().performClick();
        return assertSearchOpened(keyword);
    }

    private void awaitSuggestionLookup() throws Exception {
        // lastThread is private, so it is read by reflection; joining it for up to 15 s lets the
        // old lookup end.
        Field last = SearchSuggestAdapter.class.getDeclaredField("lastThread");
        last.setAccessible(true);
        ((Thread) last.get(rows.getAdapter())).join(15000);
        // The idle delivers what the finished lookup posted to the main thread.
        AppDriver.idle(100);
    }

    private Intent assertSearchOpened(String keyword) {
        // Each call pops the next recorded start; with none left, started is null and the test
        // fails with an exception.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(keyword, started.getStringExtra("search"));
        return started;
    }

    private View searchButton() {
        return activity.findViewById(R.id.searchbutton);
    }

    private void assertRow(int position, String keyword, String count) {
        // A null convertView makes the adapter build a fresh row, so the check does not depend on
        // what the list has laid out.
        View row = rows.getAdapter().getView(position, null, rows);
        assertEquals(keyword, ((TextView) row.findViewById(R.id.keyword)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.count)).getText().toString());
    }

    /** The first view of the type under root whose text or content description is label (any, if null). */
    static <T extends View> T find(View root, Class<T> type, String label) {
        // A view matches by its content description or, for a TextView, its text. A missing
        // description becomes the string "null".
        return all(root, type).stream().filter(v -> label == null || label.equals(String.valueOf(v.getContentDescription()))
                || v instanceof TextView && label.equals(((TextView) v).getText().toString())).findFirst().orElse(null);
    }

    /** Every view of the type under root, in layout order, shown or not. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        // Depth first, root before its children, so find returns the first match in layout order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
