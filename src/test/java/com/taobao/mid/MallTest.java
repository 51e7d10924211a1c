/*
 * Robolectric tests of the main screen's day and night malls, which sit in a ViewFlipper, run
 * against a local shop server whose clock decides which mall shows. Each test launches through
 * open, openDay or openNight and then uses idleUntil to wait for background loads to fill the
 * grids, keyword tabs or error texts. The helpers read the tab bars, the grids' item maps and the
 * detail panel by their view structure. The alarm helpers find the switching alarms by intent
 * action and fire them. startedServices drains Robolectric's record of started services, so each
 * later call sees only new starts. close() clears the server's failure switches so the next test
 * starts without them.
 */
package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopServer;
import unnamed.NightNotifyItem;

/** The day mall, the night mall, switching between them and the night reminder (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MallTest {
    /**
     * Portrait qualifiers for the tests that read the night mall's second keyword row and grid.
     */
    private static final String PORTRAIT = "w800dp-h1280dp-port-mdpi";
    /**
     * Alarm intent actions: DAY_ALARM brings the day mall back and NIGHT_ALARM switches to the
     * night mall; alarm() matches scheduled alarms on these strings.
     */
    private static final String DAY_ALARM = "com.taobao.mid.MainDaySubLayout";
    private static final String NIGHT_ALARM = "com.taobao.mid.MainNightSubLayout";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer shop;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void close() {
        // Some tests destroy the controller themselves before reopening, and this check keeps an
        // activity from being destroyed twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Resets the server's failure switches and its missed-postage ids so they do not reach the
        // next test.
        shop.advertsFail = false;
        shop.advertsEmpty = false;
        shop.postageMisses.clear();
    }

    // ---------------------------------------------------------------- day mall

    @Test
    public void dayMallLoadsKeywordsPromotionsAndServerTime() throws Exception {
        openDay("10:00");

        // Seven keyword tabs, with the promotions tab first.
        assertEquals(List.of("促销", "数码", "男装", "男鞋", "女装", "女鞋", "相机"), tabs(R.id.scrollkeyword_layout));
        // Before any keyword is chosen, the grid holds the seven promotions.
        assertEquals(List.of("包邮", "清仓", "新品", "坚果大礼包限时特价", "智能手机直降200元", "真皮男鞋", "床品专场"),
                titles(grid(R.id.scrollrecomitem_gridview)));
        // At 10:00 the night alarm is ten hours away (20:00), give or take a minute.
        assertEquals(10 * 3600, delaySeconds(NIGHT_ALARM), 60);
    }

    @Test
    public void recommendedItemsOfTheKeywordFillTheGrid() throws Exception {
        // A keyword saved from an earlier session makes the grid open on that keyword's items
        // instead of the promotions.
        keepSelection("女装");
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);
        // Waits for four items and for every picture and postage to arrive; loaded checks the item
        // maps, not the views.
        idleUntil(() -> grid.getCount() == 4 && loaded(grid), 20000);

        assertEquals(List.of("韩版修身女装连衣裙 包邮", "女装 针织开衫 春秋新品", "女装 羊毛呢大衣 清仓", "女装 真丝睡衣 吊带"),
                titles(grid));
        // Cell 0 shows a price and a promotional price and has no mall badge; cell 2 has both
        // prices and the badge.
        assertCell(grid.getChildAt(0), "￥ 168.00", "￥ 128.00", false);
        assertCell(grid.getChildAt(2), "￥ 499.00", "￥ 299.00", true);
        // The postage is kept in the item map as one formatted line.
        assertEquals("快递 10.00元 EMS 20.00元", items(grid).get(1).get("postage"));
    }

    @Test
    public void choosingAKeywordReloadsTheGrid() throws Exception {
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);

        TextView tab = tab(R.id.scrollkeyword_layout, "男装");
        tab.performClick();
        // Items replacing the promotions show up as a change of adapter to RecomListAdapter.
        idleUntil(() -> grid.getAdapter() instanceof RecomListAdapter && grid.getCount() == 4, 20000);

        assertEquals(List.of("男装 纯棉衬衫 商务长袖", "男装 休闲夹克 新品", "男装 运动卫衣 包邮", "男装 牛仔裤 直筒"), titles(grid));
        // The chosen tab turns white, while the others keep the 0xff003399 colour.
        assertEquals(Color.WHITE, tab.getCurrentTextColor());
        assertEquals(0xff003399, tab(R.id.scrollkeyword_layout, "促销").getCurrentTextColor());
    }

    @Test
    public void promotionTabShowsThePromotions() throws Exception {
        keepSelection("女装");
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);
        idleUntil(() -> grid.getCount() == 4, 20000);

        tab(R.id.scrollkeyword_layout, "促销").performClick();
        AppDriver.idle(100);

        assertTrue(grid.getAdapter() instanceof PromoteListAdapter);
        // getChildCount counts laid-out cells, so all seven promotions must be drawn at once on
        // this screen.
        assertEquals(7, grid.getChildCount());
        assertEquals("床品专场", text(grid.getChildAt(6), R.id.recomitem_title));
    }

    @Test
    public void promotionCellsGetTheirPictures() throws Exception {
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);
        idleUntil(() -> loaded(grid), 20000);
        // loaded waits only for the pictures in the item maps; the extra idle lets them reach the
        // cell views.
        AppDriver.idle(100);

        for (int i = 0; i < 7; i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.recomitem_picture)).getDrawable());
        }
    }

    @Test
    public void singleItemPromotionOpensWithItsPostageAndSellerFacts() throws Exception {
        openDay("10:00");

        // Position 5 is a single-item promotion, which opens the item detail rather than a page or
        // a search.
        tap(grid(R.id.scrollrecomitem_gridview), 5);
        // The postage comes with the item's own refresh (444), the place with the re-show at the end (3638).
        idleUntil(() -> "快递 12.00元".equals(detailLine(4)) && "广州".equals(detailLine(3)), 20000);

        assertEquals("真皮男鞋", detailTitle());
        assertEquals("￥ 328.00", detailLine(0));
        assertEquals("广州", detailLine(3));
        assertEquals("150", detailLine(5));
        // The promotion's item map gains the seller's nick and userId once its detail has been
        // fetched.
        Map<String, Object> shoes = items(grid(R.id.scrollrecomitem_gridview)).get(5);
        assertEquals("步步高鞋业", shoes.get("nick"));
        assertEquals("20009", shoes.get("userId"));
    }

    @Test
    public void tappingAnItemOpensTheDetail() throws Exception {
        keepSelection("女装");
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);
        idleUntil(() -> grid.getCount() == 4, 20000);

        tap(grid, 1);
        // The postage line is the last to arrive, so the test waits on it before checking the
        // rest.
        idleUntil(() -> "快递 10.00元 EMS 20.00元".equals(detailLine(4)), 20000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_frame).getVisibility());
        assertEquals("女装 针织开衫 春秋新品", detailTitle());
        assertEquals("￥ 89.00", detailLine(0));
        assertEquals("广州", detailLine(3));
        assertEquals("120", detailLine(5));

        // An item that came without a price opens all the same, with no price.
        activity.findViewById(R.id.close).performClick();
        // A second of idle lets the detail close before the next tap.
        AppDriver.idle(1000);
        // Deleting the price from the backing map makes the detail open with none, so its price
        // line reads empty.
        items(grid).get(3).remove("price");
        tap(grid, 3);
        idleUntil(() -> "女装 真丝睡衣 吊带".equals(detailTitle()), 5000);
        assertEquals("", detailLine(0));
    }

    @Test
    public void tappingPromotionsOpensTheirPageOrTheirSearch() throws Exception {
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);

        // Position 6 has its own page, which opens in the in-app browser layout with its title and
        // a URL on the local server.
        tap(grid, 6);
        View browser = activity.findViewById(R.id.actionbroswer_layout);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals("床品专场", text(browser, R.id.actionbroswer_titletext));
        assertEquals("http://127.0.0.1:" + AppDriver.PORT + "/i-0db2-1030.jhtml",
                shadowOf((WebView) activity.findViewById(R.id.actionbroswer_webview)).getLastLoadedUrl());
        activity.findViewById(R.id.actionbroswer_back).performClick();
        // Going back hides the browser layout as GONE.
        assertEquals(View.GONE, browser.getVisibility());

        // Position 0 is a keyword promotion: tapping it starts SearchListActivity with the keyword
        // as the "search" extra.
        tap(grid, 0);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("包邮", search.getStringExtra("search"));
    }

    @Test
    public void swipingTheDayGridMovesItsPageDot() throws Exception {
        openDay("10:00");
        LinearLayout dots = activity.findViewById(R.id.scrollindex_layout);
        // Two dots, one per page of the grid, and the first is selected.
        assertEquals(2, dots.getChildCount());
        assertEquals(0, selectedDot(dots));

        // swipe drags leftward across the scroller, which moves it to the second page.
        swipe(activity.findViewById(R.id.scrollrecomitemview));

        assertEquals(1, selectedDot(dots));
    }

    // ---------------------------------------------------------------- night mall

    @Test
    public void nightMallLoadsItsKeywordsAndServerTime() throws Exception {
        openNight("21:00");

        assertEquals(List.of("零食", "睡衣", "面膜", "耳机", "包邮", "夜灯"), tabs(R.id.night_scrollkeyword_layout));
        // At 21:00 the day alarm is three hours away, at midnight.
        assertEquals(3 * 3600, delaySeconds(DAY_ALARM), 60);
    }

    @Test
    @Config(qualifiers = PORTRAIT)
    public void nightItemsFillTheGridOfEachKeywordRow() throws Exception {
        openNight("21:00");
        GridView first = grid(R.id.night_scrollrecomitem_gridview);
        GridView second = grid(R.id.night_scrollrecomitem_gridview1);
        // In portrait the six night keywords split into two rows of three, each with its own grid:
        // the first grid holds three items and the second two.
        idleUntil(() -> first.getCount() == 3 && loaded(first) && second.getCount() == 2 && loaded(second), 20000);

        assertEquals(List.of("零食", "睡衣", "面膜"), tabs(R.id.night_scrollkeyword_layout));
        assertEquals(List.of("耳机", "包邮", "夜灯"), tabs(R.id.night_scrollkeyword_layout1));
        assertEquals(List.of("休闲零食 坚果大礼包 包邮", "零食 牛肉干 麻辣味", "进口零食 巧克力礼盒"), titles(first));
        assertEquals(List.of("数码 蓝牙耳机 立体声", "头戴式耳机 重低音 新品"), titles(second));
        assertCell(first.getChildAt(0), "￥ 88.00", "￥ 68.00", false);
        // The third cell has no promotional price, so its promotion box is hidden.
        assertCell(first.getChildAt(2), "￥ 128.00", null, true);
        // Free postage shows as its own text rather than as a list of rates.
        assertEquals("卖家承担运费", items(first).get(0).get("postage"));
    }

    @Test
    @Config(qualifiers = PORTRAIT)
    public void choosingANightKeywordReloadsItsRow() throws Exception {
        openNight("21:00");
        GridView first = grid(R.id.night_scrollrecomitem_gridview);
        GridView second = grid(R.id.night_scrollrecomitem_gridview1);
        idleUntil(() -> first.getCount() == 3 && second.getCount() == 2, 20000);

        tab(R.id.night_scrollkeyword_layout, "睡衣").performClick();
        tab(R.id.night_scrollkeyword_layout1, "包邮").performClick();
        // Each row's tab reloads only its own grid; the wait ends when the first row shows pyjamas
        // items and the second holds the seven free-postage items.
        idleUntil(() -> titles(first).contains("男士睡衣 珊瑚绒 加厚") && second.getCount() == 7, 20000);

        assertEquals(List.of("纯棉睡衣 女款 长袖套装", "男士睡衣 珊瑚绒 加厚", "女装 真丝睡衣 吊带"), titles(first));
        assertEquals("韩版修身女装连衣裙 包邮", titles(second).get(0));
    }

    @Test
    public void tappingANightItemOpensTheDetail() throws Exception {
        openNight("21:00");
        GridView grid = grid(R.id.night_scrollrecomitem_gridview);
        idleUntil(() -> grid.getCount() == 3, 20000);

        // There is no idleUntil after the tap, so the detail's title and price must be set within
        // the 100 ms idle of tap.
        tap(grid, 1);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_frame).getVisibility());
        assertEquals("零食 牛肉干 麻辣味", detailTitle());
        assertEquals("￥ 35.00", detailLine(0));
    }

    @Test
    public void swipingTheNightGridMovesItsPageDot() throws Exception {
        openNight("21:00");
        GridView grid = grid(R.id.night_scrollrecomitem_gridview);
        idleUntil(() -> grid.getCount() == 3, 20000);
        tab(R.id.night_scrollkeyword_layout, "包邮").performClick();
        LinearLayout dots = activity.findViewById(R.id.night_scrollindex_layout);
        // The free-postage keyword gives seven items, enough for two pages and two dots.
        idleUntil(() -> grid.getCount() == 7 && dots.getChildCount() == 2, 20000);
        assertEquals(0, selectedDot(dots));

        swipe(activity.findViewById(R.id.night_scrollrecomitemview));

        assertEquals(1, selectedDot(dots));
    }

    // ---------------------------------------------------------------- switching and the reminder

    @Test
    public void alarmsSwitchTheMallsAtEightAndAtMidnight() throws Exception {
        openDay("19:00");
        // At 19:00 the night alarm is one hour away.
        assertEquals(3600, delaySeconds(NIGHT_ALARM), 60);

        // The next alarm is computed from the server clock: 20:00:30 leaves 4 h minus 30 s until
        // midnight.
        shop.setClock("20:00:30");
        fire(NIGHT_ALARM);
        idleUntil(() -> tabs(R.id.night_scrollkeyword_layout).size() == 6, 20000);
        // Flipper child 1 is the night mall.
        assertEquals(1, shownMall());
        assertEquals(4 * 3600 - 30, delaySeconds(DAY_ALARM), 60);

        shop.setClock("00:00:30");
        // At 00:00:30 the day alarm brings child 0 back, and the night alarm is then set 20 h
        // minus 30 s ahead, for 20:00.
        fire(DAY_ALARM);
        assertEquals(0, shownMall());
        // The night's keyword stays selected, so the day mall loads its first keyword's items.
        idleUntil(() -> grid(R.id.scrollrecomitem_gridview).getCount() == 4, 20000);
        assertEquals(20 * 3600 - 30, delaySeconds(NIGHT_ALARM), 60);
    }

    @Test
    public void reminderTogglesStartAndStopTheServiceAndTheChoiceIsKept() throws Exception {
        openDay("10:00");
        // The launch starts the chat message service and then the night reminder service; the call
        // drains both records.
        assertEquals(List.of(WWMessageService.class.getName(), NightmallNotifyService.class.getName()),
                startedServices());

        // The day mall's switch turns the reminder off and stops its service.
        activity.findViewById(R.id.mall_switcher).performClick();
        AppDriver.idle(100);
        assertEquals("夜市提醒已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(NightmallNotifyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The choice must survive a new launch.
        controller.pause().stop().destroy();

        // Opened in the night window with the reminder off, the app starts only the chat service
        // and shows the night switch unchecked.
        openNight("21:00");
        assertEquals(List.of(WWMessageService.class.getName()), startedServices());
        ToggleButton nightSwitch = activity.findViewById(R.id.night_mall_switcher);
        assertFalse(nightSwitch.isChecked());
        // Turning the switch back on starts the reminder service again.
        nightSwitch.performClick();
        AppDriver.idle(100);
        assertEquals("夜市提醒已打开", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(NightmallNotifyService.class.getName()), startedServices());
    }

    @Test
    public void reminderServicePostsTheNotificationWhenTheNightMallStarts() throws Exception {
        // The launch is 15 s before 20:00, so the service's first time check falls at the start of
        // the night mall.
        openDay("19:59:45");
        assertTrue(startedServices().contains(NightmallNotifyService.class.getName()));
        // Robolectric only records a started service, so the test builds and creates one itself.
        NightmallNotifyService service = Robolectric.buildService(NightmallNotifyService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's thread waits 20 s of real time before it first asks for the server time.
        idleUntil(() -> shadowOf(manager).getNotification(101) != null, 35000);

        // The service posts under id 101, and the notification's content intent opens
        // MainActivity.
        Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("淘宝夜市提醒", notification.tickerText.toString());
        assertEquals(R.drawable.nightnotify, notification.icon);
        assertEquals("(淘宝网)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("欢迎来淘宝夜市"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Called directly because the test, not the framework, created the service.
        service.onDestroy();
    }

    @Test
    public void openingFromTheNotificationShowsTheNightMall() throws Exception {
        openDay("10:00");
        // Discards the launch's service starts.
        startedServices();
        shop.setClock("21:00");

        // With the server at 21:00, the notification's intent switches to the night mall and stops
        // the reminder service.
        controller.newIntent(new NightNotifyItem(app).createIntent());
        idleUntil(() -> tabs(R.id.night_scrollkeyword_layout).size() == 6, 20000);

        assertEquals(1, shownMall());
        assertEquals(NightmallNotifyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- one-time notice, usage ping

    @Test
    public void channelNoticeShowsOnceForA21010kTtid() throws Exception {
        // TaoApplication takes the ttid from the strings at each start; a channel build has this one.
        TaoApplication.config_iiid = "21010k";
        openDay("10:00");
        // Exactly one notice, showing the channel message.
        assertEquals(1, notices().size());
        AlertDialog notice = notices().get(0);
        assertEquals(activity.getString(R.string.samsung_about_mg),
                text(shadowOf(notice).getView(), R.id.about_samsung_message));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertFalse(notice.isShowing());
        controller.pause().stop().destroy();

        // ShadowDialog keeps the first notice in its list, so a count still at 1 after a second
        // launch means no new notice was shown.
        openDay("10:00");
        assertEquals(1, notices().size());
    }

    @Test
    public void usagePingReachesTheShopOnceADay() throws Exception {
        shop = AppDriver.shop("10:00");
        // before captures the server's current count, so only pings from this test are compared.
        int before = pings();
        openDay("10:00");
        // UvTicker waits 10 s of real time before it sends.
        idleUntil(() -> pings() == before + 1, 25000);
        // Sending the ping records a last-use date in the "use_time" preferences.
        assertNotNull(app.getSharedPreferences("use_time", 0).getString("last_use_date", null));
        controller.pause().stop().destroy();

        openDay("10:00");
        // Waits past the 10 s delay of a second launch on the same day; the count must not grow.
        Thread.sleep(11000);
        assertEquals(before + 1, pings());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void notificationOutsideTheNightWindowFallsBackToTheDayMall() throws Exception {
        openDay("10:00");

        controller.newIntent(new NightNotifyItem(app).createIntent());
        AppDriver.idle(100);
        assertEquals(1, shownMall());
        // Outside the night window the notification first flips to the night mall, then the server
        // time sends it back to the day mall with its seven promotions.
        idleUntil(() -> shownMall() == 0, 20000);
        idleUntil(() -> grid(R.id.scrollrecomitem_gridview).getCount() == 7, 20000);
    }

    @Test
    public void withoutAdvertsBothMallsFallBackToTheDefaultKeywords() throws Exception {
        shop = AppDriver.shop("10:00");
        // advertsEmpty makes the advert list come back empty, so both malls fall back to built-in
        // keywords and the day mall shows the no-data text.
        shop.advertsEmpty = true;
        open("10:00");
        idleUntil(() -> tabs(R.id.scrollkeyword_layout).size() == 7, 20000);

        // The default day list ends with 女包 instead of the server's 相机.
        assertEquals(List.of("促销", "数码", "男装", "男鞋", "女装", "女鞋", "女包"), tabs(R.id.scrollkeyword_layout));
        assertEquals(activity.getString(R.string.huodongnodata_err), errorText(R.id.error_text));

        shop.setClock("21:00");
        fire(NIGHT_ALARM);
        idleUntil(() -> tabs(R.id.night_scrollkeyword_layout).size() == 6, 20000);
        // The night defaults are the day defaults without the promotions tab.
        assertEquals(List.of("数码", "男装", "男鞋", "女装", "女鞋", "女包"), tabs(R.id.night_scrollkeyword_layout));
    }

    @Test
    public void errorTextsShowWhenOfflineOrWhenTheAdvertListFails() throws Exception {
        // When offline at launch, the day mall shows the network error text.
        AppDriver.network(false);
        open("10:00");
        assertEquals(activity.getString(R.string.notice_networkerror), errorText(R.id.error_text));
        controller.pause().stop().destroy();

        AppDriver.network(true);
        // With the advert request failing, both malls show the huodong_err text.
        shop.advertsFail = true;
        open("10:00");
        idleUntil(() -> activity.getString(R.string.huodong_err).equals(errorText(R.id.error_text)), 20000);

        controller.newIntent(new NightNotifyItem(app).createIntent());
        idleUntil(() -> activity.getString(R.string.huodong_err).equals(errorText(R.id.night_error_text)), 20000);
    }

    @Test
    public void failedItemSearchShowsTheServerErrorText() throws Exception {
        openDay("10:00");
        // The network goes off after the first load, so only the keyword's item search fails.
        AppDriver.network(false);

        tab(R.id.scrollkeyword_layout, "男装").performClick();

        idleUntil(() -> activity.getString(R.string.bind_server_err).equals(errorText(R.id.error_text)), 20000);
    }

    @Test
    public void singleItemPromotionsRetryMissedPostageAndKeepTheirOwnFacts() throws Exception {
        // The server withholds postage for ids 1021 and 1009 until they are removed from
        // postageMisses; values that arrive after a removal show that the app asked again.
        AppDriver.shop("10:00").postageMisses.addAll(List.of("1021", "1009"));
        openDay("10:00");
        GridView grid = grid(R.id.scrollrecomitem_gridview);
        // Waiting for the fifth promotion's seller id ensures the promotions' facts have loaded
        // before the tap.
        idleUntil(() -> "20013".equals(items(grid).get(4).get("userId")), 20000);

        tap(grid, 3);
        shop.postageMisses.remove("1021");
        idleUntil(() -> "卖家承担运费".equals(detailLine(4)), 20000);
        shop.postageMisses.remove("1009");
        idleUntil(() -> "快递 12.00元".equals(items(grid).get(5).get("postage")), 20000);
        // The retries fill the postage of the detail and of promotion 5 without swapping the
        // seller ids of promotions 3 and 4.
        assertEquals("20018", items(grid).get(3).get("userId"));
        assertEquals("20013", items(grid).get(4).get("userId"));
    }

    // ---------------------------------------------------------------- a second load, reused cells, a dense screen

    @Test
    public void startingTheNightLoaderAgainLoadsTheNightMallAgain() throws Exception {
        openNight("21:00");
        GridView grid = grid(R.id.night_scrollrecomitem_gridview);
        idleUntil(() -> grid.getCount() == 3, 20000);

        // Calls the night loader directly on the activity's night mall; the keywords and the grid
        // must reload to the same counts.
        activity.mainnight.StartGetRecomword();
        idleUntil(() -> grid.getCount() == 3 && tabs(R.id.night_scrollkeyword_layout).size() == 6, 20000);
    }

    @Test
    public void aReusedCellShowsThePriceAndPromotionOfItsNewItem() throws Exception {
        open("10:00");
        // Row 0 has no price or promotion, and row 1 has both.
        ArrayList<Map<String, Object>> rows = new ArrayList<>(List.of(new HashMap<>(Map.of("title", "无价")),
                new HashMap<>(Map.of("title", "有价", "price", "￥ 9.00", "promotion", "￥ 8.00"))));
        GridView grid = grid(R.id.scrollrecomitem_gridview);
        RecomListAdapter day = new RecomListAdapter(activity, rows, new Handler(), activity.findViewById(R.id.scrollrecomitem_layout));
        RecomNightListAdapter night = new RecomNightListAdapter(activity, rows, new Handler(),
                activity.findViewById(R.id.night_scrollrecomitem_layout), 0);

        for (Adapter adapter : List.of(day, night)) {
            // Renders row 0 and then passes that view back as convertView for row 1, so a box
            // hidden for the priceless row must be shown again.
            View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
            assertEquals(View.VISIBLE, ((View) cell.findViewById(R.id.recomitem_price).getParent()).getVisibility());
            assertEquals(View.VISIBLE, ((View) cell.findViewById(R.id.recomitem_promotion).getParent()).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-xhdpi")
    public void onADenseScreenScrollingToTheEndSelectsTheLastPageDot() throws Exception {
        openDay("10:00");
        GridView promotions = grid(R.id.scrollrecomitem_gridview1);
        LinearLayout dots = activity.findViewById(R.id.scrollindex_layout1);
        idleUntil(() -> promotions.getCount() == 7 && dots.getChildCount() == 3, 20000);

        // The x offset lies far past the content end.
        activity.findViewById(R.id.scrollrecomitemview1).scrollTo(10000, 0);
        AppDriver.idle(100);

        // On the denser xhdpi screen the seven promotions need three dots, and scrolling to the
        // end selects the last one.
        assertEquals(2, selectedDot(dots));
    }

    // ---------------------------------------------------------------- helpers

    /** Launches from the launcher at the given time of day of the stand-in. */
    private void open(String clock) throws Exception {
        shop = AppDriver.shop(clock);
        controller = AppDriver.launch();
        activity = controller.get();
    }

    /** Launches and waits for the day mall's first grid, or for the switch to the night mall. */
    private void openDay(String clock) throws Exception {
        open(clock);
        // getChildCount counts laid-out cells, so the grid must have been drawn, not only filled.
        idleUntil(() -> grid(R.id.scrollrecomitem_gridview).getChildCount() > 0 || shownMall() == 1, 20000);
    }

    /** Launches in the night window and waits for the night mall's keywords. */
    private void openNight(String clock) throws Exception {
        openDay(clock);
        idleUntil(() -> shownMall() == 1 && tabs(R.id.night_scrollkeyword_layout).size() > 0, 20000);
    }

    /** The keyword tab chosen in an earlier session (onDestroy saves it). */
    private void keepSelection(String keyword) {
        app.getSharedPreferences("focusCategory", Context.MODE_PRIVATE).edit().putString("selectstring", keyword).commit();
    }


    private int shownMall() {
        // Index of the flipper's shown child: 0 is the day mall and 1 the night mall.
        return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
    }

    private GridView grid(int id) {
        return activity.findViewById(id);
    }

    private List<String> tabs(int barId) {
        LinearLayout bar = activity.findViewById(barId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each tab is a RelativeLayout whose first child is the TextView holding the keyword.
            texts.add(((TextView) ((RelativeLayout) bar.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    private TextView tab(int barId, String text) {
        LinearLayout bar = activity.findViewById(barId);
        // If the keyword is absent, indexOf gives -1, getChildAt(-1) returns null, and the cast
        // chain then fails with a NullPointerException.
        return (TextView) ((RelativeLayout) bar.getChildAt(tabs(barId).indexOf(text))).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(GridView grid) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each item is the map of field name to value that the adapter holds, so edits to it
            // change what the app sees.
            items.add((Map<String, Object>) grid.getItemAtPosition(i));
        }
        return items;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> item : items(grid)) {
            titles.add((String) item.get("title"));
        }
        return titles;
    }

    /** Every cell has its picture and, for an item, its postage. */
    private static boolean loaded(GridView grid) {
        // An empty postage string means the postage has not arrived yet; a missing postage key
        // gives null, which passes the check.
        return grid.getCount() > 0
                && items(grid).stream().allMatch(i -> i.get("pic") != null && !"".equals(i.get("postage")));
    }

    private static void assertCell(View cell, String price, String promotion, boolean mall) {
        assertNotNull(((ImageView) cell.findViewById(R.id.recomitem_picture)).getDrawable());
        assertEquals(price, text(cell, R.id.recomitem_price));
        View promotionBox = (View) cell.findViewById(R.id.recomitem_promotion).getParent();
        // The promotion's parent box is visible exactly when a promotion is expected.
        assertEquals(promotion != null, promotionBox.getVisibility() == View.VISIBLE);
        if (promotion != null) {
            assertEquals(promotion, text(cell, R.id.recomitem_promotion));
        }
        assertEquals(mall, cell.findViewById(R.id.recomitem_malltype).getVisibility() == View.VISIBLE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The error text of a mall page, or null while it is hidden. */
    private String errorText(int id) {
        View text = activity.findViewById(id);
        // Reads the text only when its parent box is visible, and returns null otherwise.
        return ((View) text.getParent()).getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : null;
    }

    private void tap(GridView grid, int position) {
        // The position doubles as the id; the grid's item listener runs, and 100 ms of idle lets
        // its posted work finish.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppDriver.idle(100);
    }

    private String detailTitle() {
        RelativeLayout content = activity.findViewById(R.id.detail_content);
        // The title is the third child of the first block of the detail content.
        return ((TextView) ((RelativeLayout) content.getChildAt(0)).getChildAt(2)).getText().toString();
    }

    /** A line of the detail's text block: 0 price, 3 location, 4 postage, 5 sold. */
    private String detailLine(int line) {
        RelativeLayout block = activity.findViewById(R.id.layout);
        return ((TextView) block.getChildAt(line)).getText().toString();
    }

    private static void swipe(View scroller) {
        // All events share one downTime while x falls from 1000 to 200 px over 150 ms, a leftward
        // drag.
        long t = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 100, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 100, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 100, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 100, 0));
        // 500 ms lets the scroll settle and the dots update.
        AppDriver.idle(500);
    }

    private static int selectedDot(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            View dot = ((RelativeLayout) dots.getChildAt(i)).getChildAt(0);
            // The selected dot is the one whose background came from index_select; the method
            // returns -1 when none is.
            if (shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.index_select) {
                return i;
            }
        }
        return -1;
    }

    private ScheduledAlarm alarm(String action) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm found = null;
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Keeps the last match, so if an action is scheduled more than once, the latest entry
            // in the list wins.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                found = a;
            }
        }
        assertNotNull("no alarm " + action, found);
        return found;
    }

    /** Seconds from now to the alarm (the app sets it on this machine's clock). */
    private long delaySeconds(String action) {
        // The trigger time and System.currentTimeMillis use the same clock, so their difference is
        // the delay; integer division drops the fraction of a second.
        return (alarm(action).getTriggerAtMs() - System.currentTimeMillis()) / 1000;
    }

    private void fire(String action) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // fireAlarm sends the alarm's PendingIntent, and 100 ms of idle lets the receiver run.
        shadowOf(alarms).fireAlarm(alarm(action));
        AppDriver.idle(100);
    }

    /** Class names of the services started since the last call. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes one entry, so the loop empties the record and
        // returns null at the end.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** The channel notices (titled 关于) shown so far; the update check may show its own dialog too. */
    private static List<AlertDialog> notices() {
        List<AlertDialog> notices = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf keeps a null title from throwing.
            if (dialog instanceof AlertDialog && "关于".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                notices.add((AlertDialog) dialog);
            }
        }
        return notices;
    }

    private int pings() {
        // A ping counts under either the "startup1" or the "startup" kind.
        return shop.pingCount("startup1") + shop.pingCount("startup");
    }
}
