/*
 * Drives the search result screen through Robolectric the way a user reaches it: open() types a
 * word on the main screen, clicks search and builds SearchListActivity from the intent the main
 * screen started. Each test then works the grid, the filter popups and the detail view with built
 * touch events and clicks. It waits on the main looper through AppDriver.idle and idleUntil until
 * the adapter or the title text shows the expected result. Helpers read state back from the grid
 * adapter's row maps, the title bar and the search_cache table, and close() tears down both
 * activity controllers after each test.
 */
package com.taobao.mid;

import static com.taobao.mid.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.DatabaseManager;

/** The search result list (J51-J60), opened as a user opens it: a word typed on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SearchListTest {
    /**
     * Set by open(); close() destroys it with no null check, so every test here has to call open()
     * first.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SearchListActivity> list;
    private SearchListActivity activity;
    private GridView grid;

    @After
    public void close() {
        // The back test destroys the list itself, so close() only tears it down while it is still
        // alive.
        if (list != null && !list.get().isDestroyed()) {
            list.pause().stop().destroy();
        }
        main.pause().stop().destroy();
    }

    @Test
    public void aSearchShowsTheResultGridWithItsTotalAndFooter() throws Exception {
        open("女装");
        View footer = activity.findViewById(R.id.footerview);
        ViewGroup states = activity.findViewById(R.id.searchfooter);
        // The rows arrive before their pictures, so the wait also covers the first row's image; a
        // row that is not laid out yet reads as null.
        idleUntil(() -> count() == 4 && row(0) != null
                && ((ImageView) row(0).findViewById(R.id.goodsimage)).getDrawable() != null, 20000);
        assertEquals("找到相关宝贝4件", title());
        assertEquals(View.VISIBLE, states.getChildAt(1).getVisibility());
        assertEquals("韩版修身女装连衣裙 包邮", text(row(0), R.id.title));
        // The postage text has four lines: rating, price, freight and sales. A seller who pays the
        // freight shows 卖家承担运费, while row 1 shows an amount.
        assertEquals("卖家信誉：.\n价格：￥ 168.00 元\n运费:   卖家承担运费\n售出笔数：356", text(row(0), R.id.postage));
        assertEquals("卖家信誉：.\n价格：￥ 89.00 元\n运费:   10.00 元\n售出笔数：120", text(row(1), R.id.postage));
        assertEquals("杭州", text(row(0), R.id.area));
        // "卖家信誉：" is five characters, so the span over offsets 5 to 6 sits on the following ".";
        // the rating picture is drawn in place of that character.
        ImageSpan rating = ((Spanned) ((TextView) row(0).findViewById(R.id.postage)).getText())
                .getSpans(5, 6, ImageSpan.class)[0];
        assertEquals(R.drawable.s_cap_2, shadowOf(rating.getDrawable()).getCreatedFromResId());
        // Only some rows carry a seller-type image: row 2 has one and row 0 has none.
        assertNull(((ImageView) row(0).findViewById(R.id.usertype)).getDrawable());
        assertNotNull(((ImageView) row(2).findViewById(R.id.usertype)).getDrawable());
        // The footer only hides after a delay of up to about a second once the load is done.
        AppDriver.idle(1100);
        assertEquals(View.INVISIBLE, footer.getVisibility());

        // Without a network the footer shows loading, then nothing comes back and it tells the end.
        AppDriver.network(false);
        search("男装");
        // One pass of the looper runs what the search click posted, so the loading state can be
        // checked before the failed fetch ends it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.VISIBLE, states.getChildAt(0).getVisibility());
        idleUntil(() -> states.getChildAt(2).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The new search has already emptied the old word's four rows, and nothing replaces them.
        assertEquals(0, count());
    }

    @Test
    public void scrollingPagesThroughEveryResultByTheServerAndTheCache() throws Exception {
        open("袜子");
        loaded(60);
        TextView shown = activity.findViewById(R.id.num1);
        TextView pages = activity.findViewById(R.id.num2);
        View indicator = activity.findViewById(R.id.pageslyout);
        // 90 results in pages of 10 give 9 pages.
        assertEquals("9", pages.getText());
        // Dragging shows the page indicator, which hides again about 600 ms after the drag stops.
        drag(grid, 400);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        AppDriver.idle(600);
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        scrollToEnd(grid, true);
        // At the bottom the grid still holds 60 rows, but now they run from 31号 to 90号, so the
        // first 30 have left the front.
        idleUntil(() -> item(count() - 1).equals("袜子 短袜 90号"), 20000);
        assertEquals("袜子 隐形袜 31号", item(0));
        assertEquals("1", cachedPages());
        // While the finger moves, the indicator counts pages of 10 of the whole result, the 30
        // dropped rows included.
        drag(grid, -150);
        // For example, a first visible position of 12 gives (30 + 12) / 10 + 1 = 5, shown as
        // "5/9".
        assertEquals((30 + grid.getFirstVisiblePosition()) / 10 + 1 + "/9", shown.getText() + "/" + pages.getText());

        scrollToEnd(grid, false);
        // Scrolling back up brings 01号 back to the top and keeps the window at 60 rows.
        idleUntil(() -> item(0).equals("袜子 船袜 01号"), 20000);
        assertEquals(60, count());
        assertEquals("1,3", cachedPages());

        scrollToEnd(grid, true);
        idleUntil(() -> item(count() - 1).equals("袜子 短袜 90号"), 20000);
        assertEquals("袜子 隐形袜 31号", item(0));
        // At the end a further drag asks for nothing: the footer stays hidden.
        AppDriver.idle(1100);
        scrollToEnd(grid, true);
        drag(grid, 300);
        AppDriver.idle(100);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.footerview).getVisibility());
    }

    @Test
    public void eachSortOrderReloadsTheListAndLabelsItsButton() throws Exception {
        open("袜子");
        loaded(60);
        ViewGroup order = activity.findViewById(R.id.order);
        String[] first = {"袜子 五趾袜 05号", "袜子 船袜 89号", "袜子 船袜 12号", "袜子 短袜 13号", "袜子 隐形袜 86号"};
        String[] label = {"排序:人气", "排序:价格", "排序:价格", "排序:信誉", "排序:销量"};
        // Going from 4 down to 0 makes each pick differ from the one before. The last pick returns
        // to 人气, the label that a fresh search shows.
        for (int i = 4; i >= 0; i--) {
            order.performClick();
            pick(popupList(R.id.sort_layout), i);
            // The lambda needs an effectively final copy, because the loop variable i changes.
            String expected = first[i];
            idleUntil(() -> count() == 60 && item(0).equals(expected), 20000);
            assertEquals(label[i], ((TextView) order.getChildAt(0)).getText());
            // Entries 1 and 2 share the 价格 label and differ only in their arrow: only entry 1 uses
            // order_arrow_up.
            assertEquals(i == 1 ? R.drawable.order_arrow_up : R.drawable.order_arrow,
                    shadowOf(order.getChildAt(1).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void aPlaceFiltersTheListAndTheFirstRowClearsIt() throws Exception {
        open("袜子");
        loaded(60);
        TextView button = activity.findViewById(R.id.address);
        button.performClick();
        // Entry 5 of the place list is 杭州; the 15 matching rows are all in 杭州, down to the last
        // one at position 14.
        pick(popupList(R.id.addr_layout), 5);
        idleUntil(() -> title().equals("找到相关宝贝15件"), 20000);
        assertEquals("杭州", button.getText());
        assertEquals("杭州", ((Map) grid.getItemAtPosition(14)).get("location"));

        button.performClick();
        // Entry 0 removes the place filter and puts back the 所在地 label and all 90 results.
        pick(popupList(R.id.addr_layout), 0);
        idleUntil(() -> title().equals("找到相关宝贝90件"), 20000);
        assertEquals("所在地", button.getText());
    }

    @Test
    public void theCategoryPopupPagesItsListsFiltersAndResets() throws Exception {
        open("袜子");
        loaded(60);
        TextView button = activity.findViewById(R.id.category);
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup panes = popup.getContentView().findViewById(R.id.category_layout);
        // The popup holds two panes: the top-level list is the third child of the first pane, and
        // List2 in the second pane holds the sub-categories.
        ListView root = (ListView) ((ViewGroup) panes.getChildAt(0)).getChildAt(2);
        ListView sub = popup.getContentView().findViewById(R.id.List2);
        idleUntil(() -> root.getAdapter().getCount() == 2, 20000);
        assertEquals("袜品", ((Map) root.getItemAtPosition(0)).get("name"));
        assertEquals("90", ((Map) root.getItemAtPosition(0)).get("num"));

        // Picking a top-level entry shows the second pane and already labels the button, before
        // any sub-category is chosen.
        pick(root, 0);
        assertEquals(View.VISIBLE, panes.getChildAt(1).getVisibility());
        assertEquals("袜品", button.getText());
        idleUntil(() -> sub.getAdapter().getCount() > 1, 20000);
        // The sub list loads in pages: dragging to its end fetches the rest, which brings it to 12
        // entries.
        scrollToEnd(sub, true);
        idleUntil(() -> sub.getAdapter().getCount() == 12, 20000);
        assertEquals("童袜", ((Map) sub.getItemAtPosition(10)).get("name"));

        popup.getContentView().findViewById(R.id.list2back).performClick();
        assertEquals(View.VISIBLE, panes.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, panes.getChildAt(1).getVisibility());
        // A top-level pick followed by a sub pick closes the popup and labels the button with both
        // names.
        pick(root, 0);
        pick(sub, 1);
        assertFalse(popup.isShowing());
        assertEquals("袜品/短袜", button.getText());
        idleUntil(() -> title().equals("找到相关宝贝9件"), 20000);

        // Offline, the lists of the day come back from the foreast table.
        AppDriver.network(false);
        button.performClick();
        idleUntil(() -> root.getAdapter().getCount() == 2, 20000);
        assertEquals("袜品", ((Map) root.getItemAtPosition(0)).get("name"));
        AppDriver.network(true);
        // The all-categories button closes the popup and drops the category filter.
        popup.getContentView().findViewById(R.id.btn_all_category).performClick();
        assertFalse(popup.isShowing());
        assertEquals("全类目", button.getText());
        idleUntil(() -> title().equals("找到相关宝贝90件"), 20000);
    }

    @Test
    public void aPriceRangeFiltersTheListOnBothOrOneSideAndClears() throws Exception {
        open("袜子");
        loaded(60);
        TextView button = activity.findViewById(R.id.price_range);
        // A low price above the high one is swapped, so 80 and 50 become the range 50-80.
        price("80", "50");
        idleUntil(() -> title().equals("找到相关宝贝31件"), 20000);
        assertEquals("￥ 50-80", button.getText());
        price("50", "");
        idleUntil(() -> title().equals("找到相关宝贝45件"), 20000);
        assertEquals("￥ 50-正无穷大", button.getText());
        price("", "80");
        idleUntil(() -> title().equals("找到相关宝贝76件"), 20000);
        assertEquals("￥ 0-80", button.getText());
        // A low price too large for an int is shown as 2147483647, Integer.MAX_VALUE, and nothing
        // matches it.
        price("12345678901", "");
        idleUntil(() -> title().equals("找到相关宝贝0件"), 20000);
        assertEquals("￥ 2147483647-正无穷大", button.getText());

        button.performClick();
        ViewGroup form = popupView(R.id.price_layout);
        // Clearing empties the high-price field, child 5, and child 7 confirms the form with no
        // limits.
        form.findViewById(R.id.price_clear).performClick();
        assertEquals("", ((EditText) form.getChildAt(5)).getText().toString());
        form.getChildAt(7).performClick();
        idleUntil(() -> title().equals("找到相关宝贝90件"), 20000);
        assertEquals("价格区间", button.getText());
    }

    @Test
    public void mallSellersOnlyFiltersTheListAndAllItemsUndoesIt() throws Exception {
        open("袜子");
        loaded(60);
        TextView button = activity.findViewById(R.id.vance_set);
        button.performClick();
        // Entry 1 keeps only mall sellers; each of the 18 rows has userType "1", checked here on
        // the last one.
        pick(popupList(R.id.advance_layout), 1);
        idleUntil(() -> title().equals("找到相关宝贝18件"), 20000);
        assertEquals("只看商城", button.getText());
        assertEquals("1", ((Map) grid.getItemAtPosition(17)).get("userType"));

        button.performClick();
        pick(popupList(R.id.advance_layout), 0);
        idleUntil(() -> title().equals("找到相关宝贝90件"), 20000);
        assertEquals("全部宝贝", button.getText());
    }

    @Test
    public void aNewSearchOnTheListResetsEveryFilter() throws Exception {
        open("袜子");
        loaded(60);
        activity.findViewById(R.id.order).performClick();
        pick(popupList(R.id.sort_layout), 1);
        activity.findViewById(R.id.address).performClick();
        pick(popupList(R.id.addr_layout), 5);
        price("", "80");
        activity.findViewById(R.id.vance_set).performClick();
        pick(popupList(R.id.advance_layout), 1);
        // Sort 1, place 杭州, prices up to 80 and mall sellers combined leave 2 rows, with 90号
        // first.
        idleUntil(() -> title().equals("找到相关宝贝2件"), 20000);
        assertEquals("袜子 短袜 90号", item(0));

        search("女装");
        idleUntil(() -> title().equals("找到相关宝贝4件"), 20000);
        assertEquals("韩版修身女装连衣裙 包邮", item(0));
        assertEquals("排序:人气", ((TextView) ((ViewGroup) activity.findViewById(R.id.order)).getChildAt(0)).getText());
        assertEquals("所在地", ((TextView) activity.findViewById(R.id.address)).getText());
        assertEquals("全类目", ((TextView) activity.findViewById(R.id.category)).getText());
        assertEquals("价格区间", ((TextView) activity.findViewById(R.id.price_range)).getText());
        assertEquals("全部宝贝", ((TextView) activity.findViewById(R.id.vance_set)).getText());
    }

    @Test
    public void backReturnsToTheMainScreenWithTheWordKept() throws Exception {
        open("女装");
        loaded(4);
        // The main screen is paused and stopped as it would be behind the list, so restart() can
        // be tested later.
        main.pause().stop();
        ((EditText) activity.findViewById(R.id.searchedit)).setText("男装");
        ViewGroup bar = activity.findViewById(R.id.titlebar_content);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        list.pause().stop().destroy();
        main.restart().resume();
        // The main box shows the word typed in the list's box, 男装, not the 女装 that opened the
        // list.
        assertEquals("男装", ((EditText) main.get().findViewById(R.id.searchedit)).getText().toString());
    }

    @Test
    public void aResultTappedBeforeItsPictureAndPostageArriveShowsBothInItsDetail() throws Exception {
        open("袜子");
        // The finger comes once the rows and the detail view (500 ms) are there. The workers fetch
        // two pictures every 300 ms and two postages every 200 ms, so the tenth cell has neither yet.
        idleUntil(() -> count() == 60, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Map item = (Map) grid.getItemAtPosition(9);
        // A null picture and an empty postage mark a row whose workers have not reached it yet.
        assertTrue(item.get("pic") == null && "".equals(item.get("postage")));
        tap(grid, row(9));
        View detail = activity.findViewById(R.id.detail_frame);
        idleUntil(() -> detail.getVisibility() == View.VISIBLE, 5000);
        // The item name is the third child of the group that holds the previous-item button.
        TextView name = (TextView) ((ViewGroup) activity.findViewById(R.id.detail_prev).getParent()).getChildAt(2);
        assertEquals("袜子 毛圈袜 10号", name.getText().toString());
        ViewGroup text = (ViewGroup) activity.findViewById(R.id.delete_price).getParent();

        idleUntil(() -> item.get("pic") != null && !"".equals(item.get("postage")), 20000);
        AppDriver.idle(100);
        ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.detail_img)).getChildAt(0)).getChildAt(0);
        // The detail shows the very drawable object that the worker stored in the row map, not a
        // copy.
        assertSame(item.get("pic"), picture.getDrawable());
        assertEquals("快递 5.00元", ((TextView) text.getChildAt(4)).getText().toString());
    }

    @Test
    public void rotatingOrLeavingRightAfterOpeningAndRotatingAnOpenDetailKeepTheScreenWhole() throws Exception {
        // This runs within the first 500 ms, so the filter popups and detail view are not built
        // yet.
        open("袜子");
        // Before the filter popups and the detail view are built, 500 ms after onCreate.
        rotate("+port");
        loaded(60);
        tap(grid, row(0));
        idleUntil(() -> activity.findViewById(R.id.detail_frame).getVisibility() == View.VISIBLE, 5000);
        // The strip of 60 thumbnails is wider than the screen: it starts at the screen's left edge.
        rotate("+land");
        assertEquals(0, ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.scrollView).getLayoutParams()).leftMargin);

        // A second copy is built and destroyed at once, then the looper runs past its 500 ms mark.
        // This checks that leaving right after opening does not break anything; nothing is
        // asserted beyond getting through without an exception.
        Robolectric.buildActivity(SearchListActivity.class, activity.getIntent()).setup().pause().stop().destroy();
        AppDriver.idle(600);
    }

    // ------------------------------------------------------------------------------- helpers

    private void rotate(String orientation) {
        // "+port" and "+land" change only the orientation and keep the other qualifiers.
        RuntimeEnvironment.setQualifiers(orientation);
        list.configurationChange();
        AppDriver.idle(100);
    }

    /** Types the word on the main screen, presses search and starts the activity the app asked for. */
    private void open(String word) throws IOException {
        // With the clock at 10:00 the main screen opens on the day mall, as StartTest checks.
        AppDriver.shop("10:00");
        main = AppDriver.launch();
        ((EditText) main.get().findViewById(R.id.searchedit)).setText(word);
        main.get().findViewById(R.id.searchbutton).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // result screen from that intent itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        list = Robolectric.buildActivity(SearchListActivity.class, intent).setup();
        activity = list.get();
        grid = activity.findViewById(R.id.search_list_grid);
    }

    /** Waits for the rows; the filter popups are built 500 ms after onCreate, the grid lays out. */
    private void loaded(int rows) {
        idleUntil(() -> count() == rows, 20000);
        AppDriver.idle(500);
    }

    /** Types a word in the list's own title bar and presses search. */
    private void search(String word) {
        ((EditText) activity.findViewById(R.id.searchedit)).setText(word);
        activity.findViewById(R.id.searchbutton).performClick();
    }

    /** Opens the price popup, types the lowest and highest price and presses 确定. */
    private void price(String low, String high) {
        activity.findViewById(R.id.price_range).performClick();
        ViewGroup form = popupView(R.id.price_layout);
        ((EditText) form.getChildAt(2)).setText(low);
        ((EditText) form.getChildAt(5)).setText(high);
        form.getChildAt(7).performClick();
    }

    private <T extends View> T popupView(int id) {
        AppDriver.idle(100);
        // The idle above lets the click's popup show before the latest popup window is read.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private ListView popupList(int layoutId) {
        return (ListView) ((ViewGroup) popupView(layoutId)).getChildAt(0);
    }

    private static void pick(ListView rows, int position) {
        // The adapter position is turned into a child index. For example, with first visible 3,
        // position 5 is child 2; a position off screen passes a null view.
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position,
                rows.getItemIdAtPosition(position));
        AppDriver.idle(100);
    }

    private String title() {
        ViewGroup bar = activity.findViewById(R.id.titlebar_content);
        // The total, such as 找到相关宝贝4件, is the third child of the title bar's first group.
        return ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(2)).getText().toString();
    }

    /** Rows the grid's adapter holds (the GridView's own count follows only at its next layout). */
    private int count() {
        return grid.getAdapter().getCount();
    }

    private String item(int position) {
        return (String) ((Map) grid.getItemAtPosition(position)).get("title");
    }

    private View row(int position) {
        // Returns null for a position that is not laid out on screen.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Page numbers held in the search_cache table. */
    private String cachedPages() {
        StringBuilder pages = new StringBuilder();
        try (android.database.Cursor c = DatabaseManager.getInstance(activity).getDatabase()
                .rawQuery("select distinct page_index from search_cache order by page_index", null)) {
            while (c.moveToNext()) {
                // Pages come out distinct and ascending, so the indices 1 and 3 give "1,3", and an
                // empty table gives "".
                pages.append(pages.length() == 0 ? "" : ",").append(c.getInt(0));
            }
        }
        return pages.toString();
    }


    /** A slow finger drag by dy pixels (up for dy > 0); it stops before lifting, so no fling follows. */
    private static void drag(View view, int dy) {
        settle(view);
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A drag up starts at 90% of the height and a drag down at 10%, so a 300 px drag stays
        // inside a tall enough list.
        float y = dy > 0 ? view.getHeight() * 0.9f : view.getHeight() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 50 ms apart cover dy in tenths, for example 30 px at a time for dy = 300.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        // Holding still until 900 ms leaves no speed at the lift, so the list stops where the
        // finger stopped.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 910, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    /** Lets the screen lay out a list whose rows changed, as it does before a finger can reach it. */
    private static void settle(View view) {
        // At most 20 frames of 16 ms, about 320 ms, and it stops early once no layout is pending.
        for (int i = 0; i < 20 && view.isLayoutRequested(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Drags until the last (or first) row shows. */
    private static void scrollToEnd(AbsListView view, boolean down) {
        // At most 30 drags of 300 px. It returns without failing if the end is never reached, so
        // the caller's own wait has to catch that.
        for (int i = 0; i < 30; i++) {
            if (down ? view.getLastVisiblePosition() == view.getCount() - 1 : view.getFirstVisiblePosition() == 0) {
                return;
            }
            drag(view, down ? 300 : -300);
            AppDriver.idle(100);
        }
    }

    /** A finger tap on a cell of the grid. */
    private static void tap(View grid, View cell) {
        settle(grid);
        long down = SystemClock.uptimeMillis();
        // The cell's left and top are relative to the grid, so this is the cell's centre in the
        // grid's own coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts after 50 ms, short enough to count as a tap and not a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
