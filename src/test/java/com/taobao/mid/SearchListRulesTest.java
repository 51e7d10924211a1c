/*
 * Checks the rules the search list depends on, under Robolectric with the real application
 * context: the page numbers and sizes PagingState asks for, the row cap on the search_cache table,
 * the day-based purge of the category cache, the null results parsers give for malformed replies,
 * title unescaping, postage filling after rows are put in front, and how rows with missing fields
 * are rendered. Private helpers build item maps, UTF-8 payloads and row counts. Tests reach the
 * shared database through DatabaseManager, and those that count or read cached rows call clearAll
 * first.
 */
package com.taobao.mid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.taobao.mid.searchlist.SearchListAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CategoryTask;
import unnamed.DatabaseManager;
import unnamed.ForecastCache;
import unnamed.ItemSearchTask;
import unnamed.PagingState;
import unnamed.PostageParser;
import unnamed.PostageResult;
import unnamed.SearchCache;
import unnamed.SearchCacheDao;
import unnamed.SearchResponseParser;

/** The rules the search list rests on: its paging, its two caches, its parsers' error cases and titles. */
@RunWith(RobolectricTestRunner.class)
public class SearchListRulesTest {
    /**
     * Application context passed to every cache, DAO and adapter built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagingAsksForEveryResultAndEndsAfterTheLast() {
        // The first request covers 60 rows, as pages 1 and 2 of 30, so the next one asks for page
        // 3 of 30. With 100 results, 60 + 30 = 90 still falls short, so page 4 is asked too.
        assertEquals("1x60 3x30 4x30", pagesAsked(100));
        assertEquals("1x60 3x30", pagesAsked(90));
        // Even one result past the first 60 needs page 3.
        assertEquals("1x60 3x30", pagesAsked(61));
        assertEquals("1x60", pagesAsked(60));
        // With 60 results or none, the first request already ends the paging.
        assertEquals("1x60", pagesAsked(0));
    }

    @Test
    public void theSearchCacheDropsItsLowestPageOnceItHoldsTenThousandRows() {
        SearchCacheDao cache = new SearchCacheDao(app);
        // Starting from an empty table makes the counts below depend only on rows inserted here.
        cache.clearAll();
        SQLiteDatabase db = DatabaseManager.getInstance(app).getDatabase();
        db.beginTransaction();
        // 9999 rows on page_index 3 + i / 100: pages 3 through 101 hold 100 rows each and page 102
        // holds 99.
        for (int i = 0; i < 9999; i++) {
            db.execSQL("insert into search_cache (title, price, page_index) values (?, ?, ?)",
                    new Object[] {"item " + i, "价格：￥ 1", 3 + i / 100});
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // This row brings the table to exactly 10000, and page 3 still keeps all 100 rows.
        cache.savePage(page("a"), 200);
        assertEquals(100, rows(db, 3));
        // Saving with 10000 rows already stored drops every row of the lowest page, 3, and leaves
        // page 4 untouched.
        cache.savePage(page("b"), 201);
        assertEquals(0, rows(db, 3));
        assertEquals(100, rows(db, 4));
        assertEquals("b", ((Map) cache.queryPage(201).get(0)).get("title"));
    }

    @Test
    public void theCategoryCacheKeepsTodaysRepliesOnly() {
        SQLiteDatabase db = DatabaseManager.getInstance(app).getDatabase();
        // A row whose load_time is long past, written straight into the table so it skips the
        // cache's own insert.
        db.execSQL("insert into foreast (name, json_content, page_index, load_time) values (?, ?, ?, ?)",
                new Object[] {"yesterday", "{}", 0, "2000-01-01 12:00:00"});
        // The cache purges when the process first opens it; a fresh one stands for a new start.
        ReflectionHelpers.setStaticField(ForecastCache.class, "instance", null);
        // getInstance builds a fresh cache here, and that purges the old row.
        ForecastCache cache = ForecastCache.getInstance(app);
        cache.insertPage("today", "{\"a\":1}", 0);
        assertNull(cache.loadPage("yesterday", 0));
        assertEquals("{\"a\":1}", cache.loadPage("today", 0));
    }

    @Test
    public void brokenRepliesParseToNothing() {
        ItemSearchTask search = new ItemSearchTask();
        // The closing brace is left off so each case can add fields before closing the object.
        String item = "{\"title\":\"t\",\"price\":\"9.00\",\"userType\":\"0\",\"ratesum\":\"3\"";
        assertNull(search.parse(new byte[0]));
        assertNull(search.parse(bytes("{\"totalResults\":\"1\"}")));
        // A single item missing isInLimitPromotion makes the whole reply parse to null, not to an
        // empty list.
        assertNull(search.parse(bytes("{\"totalResults\":\"1\",\"itemsArray\":[" + item + "}]}")));
        assertEquals(1, ((Vector) search.parse(bytes("{\"totalResults\":\"1\",\"itemsArray\":[" + item
                + ",\"isInLimitPromotion\":\"false\"}]}"))).size());
        // Zero results give an empty Vector rather than null, and the search counts as finished.
        assertEquals(0, ((Vector) search.parse(bytes("{\"totalResults\":\"0\",\"itemsArray\":[]}"))).size());
        assertTrue(search.isFinished());

        CategoryTask category = new CategoryTask(app);
        Map params = new HashMap();
        params.put("q", "%E8%A2%9C%E5%AD%90");
        // Parameters are set before parsing so buildParams below has a base to add nextIndex to.
        category.setParams(params);
        String row = "{\"catId\":\"7\",\"leaf\":\"false\",\"name\":\"袜品\",\"num\":\"90\"";
        assertNull(category.parse(new byte[0]));
        // A FAIL status in ret yields null even with a well-formed data object.
        assertNull(category.parse(bytes("{\"api\":\"a\",\"v\":\"1\",\"ret\":[\"FAIL_SYS::失败\"],\"data\":{}}")));
        // A row without url rejects the whole reply.
        assertNull(category.parse(bytes(envelope("[" + row + "}],\"bottom\":\"true\""))));
        // bottom false means more pages remain, and nextIndex 10 must carry into the next
        // request's parameters.
        assertEquals(1, ((Vector) category.parse(bytes(envelope("[" + row + ",\"url\":\"\"}],\"bottom\":\"false\","
                + "\"nextIndex\":\"10\"")))).size());
        assertFalse(category.isFinished());
        assertEquals("10", category.buildParams().get("nextIndex"));

        PostageParser postage = new PostageParser();
        // The postage parser always returns a result object, and its postage stays null for an
        // empty body, JSON without that field, or HTML.
        assertNull(((PostageResult) postage.parse(new byte[0])).postage);
        assertNull(((PostageResult) postage.parse(bytes("{\"type\":\"全新\"}"))).postage);
        assertNull(((PostageResult) postage.parse(bytes("<html>"))).postage);
    }

    @Test
    public void titlesComeWithTheirLinesJoinedAndEntitiesUnescaped() {
        Vector items = (Vector) new ItemSearchTask().parse(bytes("{\"totalResults\":\"1\",\"itemsArray\":[{\"title\":"
                + "\"&lt;T恤&gt;\\r\\n&nbsp;&hellip;&amp;&#20013;&bogus;\",\"price\":\"9.00\",\"userType\":\"0\","
                + "\"ratesum\":\"3\",\"isInLimitPromotion\":\"false\"}]}"));
        // The CR-LF pair becomes one space, &nbsp; becomes U+00A0, &hellip; becomes U+2026, &amp;
        // and &#20013; are decoded, and an unknown entity is kept verbatim.
        assertEquals("<T恤> \u00a0\u2026&中&bogus;", ((Map) items.get(0)).get("title"));
    }

    @Test
    public void aPagePutBackInFrontGetsItsPostageToo() throws Exception {
        AppDriver.shop("10:00");
        ArrayList data = new ArrayList();
        SearchListAdapter adapter = new SearchListAdapter(app, data, new Handler(Looper.getMainLooper()));
        Vector rest = new Vector();
        for (int id = 2011; id <= 2030; id++) {
            rest.add(sock(id));
        }
        // Twenty rows, item ids 2011 to 2030, are added and each waits for its postage.
        adapter.addItems(rest);
        // Polls for up to 20000 ms until no row still has the empty postage marker.
        AppDriver.idleUntil(() -> data.stream().allMatch(i -> !"".equals(((Map) i).get("postage"))), 20000);
        // Scrolled back up: the cache puts the page before in front, the postage worker being 20 rows on.
        List front = new ArrayList();
        for (int id = 2001; id <= 2010; id++) {
            front.add(sock(id));
        }
        // Ten earlier rows go in front through ADD_PRE, shifting every existing row down by ten.
        adapter.dispatch(SearchListActivity.ADD_PRE, 1, front);
        // Passes only once the new first row gets its postage filled.
        AppDriver.idleUntil(() -> !"".equals(((Map) data.get(0)).get("postage")), 20000);
        adapter.destory();
    }

    @Test
    public void anItemWithoutAFieldShowsNoneOfTheItemBefore() {
        Vector items = (Vector) new ItemSearchTask().parse(bytes("{\"totalResults\":\"3\",\"itemsArray\":["
                + "{\"title\":\"a\",\"userType\":\"0\",\"ratesum\":\"3\",\"isInLimitPromotion\":\"false\"},"
                + "{\"title\":\"b\",\"price\":\"9.00\",\"userType\":\"0\",\"ratesum\":\"3\",\"isInLimitPromotion\":\"false\"},"
                + "{\"title\":\"c\",\"isInLimitPromotion\":\"false\"}]}"));
        // The first item has no price, and its summary shows empty credit and price fields rather
        // than values carried over from another item.
        assertEquals("卖家信誉：.\n价格：￥  元\n运费:   卖家承担运费\n售出笔数：0", ((Map) items.get(0)).get("view_str").toString());
        Spanned third = (Spanned) ((Map) items.get(2)).get("view_str");
        assertEquals("卖家信誉：.\n价格：￥  元\n运费:   卖家承担运费\n售出笔数：0", third.toString());
        // The third item lacks price and ratesum; besides the empty text, it must carry no rating
        // ImageSpan left over from item b.
        assertEquals(0, third.getSpans(0, third.length(), ImageSpan.class).length);

        String noSellerType = "{\"itemsArray\":[{\"title\":\"d\",\"price\":\"1\",\"ratesum\":\"3\",\"isInLimitPromotion\":\"false\"}]}";
        // Without userType the rating string is still kept, by both ItemSearchTask and
        // SearchResponseParser.
        assertEquals("3", ((Map) ((Vector) new ItemSearchTask().parse(bytes(noSellerType))).get(0)).get("ratesum"));
        assertEquals("3", ((Map) ((Vector) new SearchResponseParser().parse(bytes(noSellerType))).get(0)).get("ratesum"));
    }

    @Test
    public void cachedPagesGiveBackTheRowsSavedWithoutARatingWhereTheyHadNone() {
        List items = page("a");
        Map unrated = new HashMap((Map) items.get(0));
        // A second row is the same item minus its rating.
        unrated.remove("ratesum");
        items.add(unrated);
        SearchCache files = SearchCache.getInstance(app);
        files.savePage(items, 7);
        List rows = files.loadPage(7);
        assertEquals(2, rows.size());
        // The unrated row loaded back from the file cache must draw no rating icons.
        Spanned summary = (Spanned) ((Map) rows.get(1)).get("view_str");
        assertEquals(0, summary.getSpans(0, summary.length(), ImageSpan.class).length);

        SearchCacheDao table = new SearchCacheDao(app);
        table.clearAll();
        table.savePage(items, 7);
        // The SQLite cache must follow the same rule for the unrated row.
        summary = (Spanned) ((Map) table.queryPage(7).get(1)).get("view_str");
        assertEquals(0, summary.getSpans(0, summary.length(), ImageSpan.class).length);
    }

    /** The page and page size of each request, as SearchHandler drives the paging state of a native list. */
    private static String pagesAsked(int total) {
        PagingState state = new PagingState();
        // Sets mode 4 before the first buildParams; the expected strings depend on that mode.
        state.setMode(4);
        state.setParams(new HashMap());
        StringBuilder asked = new StringBuilder();
        // The length limit stops the loop should isFinished never turn true.
        for (int step = SearchListActivity.STARTDOWNLOADSTEP; !state.isFinished() && asked.length() < 50;
                step = SearchListActivity.NEXTPAGESTEP) {
            state.setPageStep(step);
            state.setPageSize(step * SearchListActivity.PAGESIZE);
            // Parameters are built before setTotal, so the first request goes out before the total
            // is known.
            Map params = state.buildParams();
            asked.append(asked.length() == 0 ? "" : " ").append(params.get("page")).append('x').append(params.get("page_size"));
            state.setTotal(total);
            state.nextPage();
        }
        return asked.toString();
    }

    private static List page(String title) {
        Map item = new HashMap();
        item.put("title", title);
        // Price, postage and sold are stored as display strings, matching how the cache rows hold
        // them.
        item.put("price", "价格：￥ 5.00");
        item.put("ratesum", "3");
        item.put("fastPostFee", "运费:   5.00 元");
        item.put("sold", "售出笔数：1");
        List items = new ArrayList();
        items.add(item);
        return items;
    }

    /** A result row of the stand-in's catalogue whose postage is not fetched yet. */
    private static HashMap sock(int id) {
        HashMap item = new HashMap();
        item.put("item_id", String.valueOf(id));
        // An empty string marks postage as not fetched yet; the idle checks wait for it to change.
        item.put("postage", "");
        item.put("userType", "0");
        return item;
    }

    private static int rows(SQLiteDatabase db, int page) {
        // Counts rows of one page_index, the unit the cache evicts.
        try (android.database.Cursor c = db.rawQuery("select count(*) from search_cache where page_index = ?",
                new String[] {String.valueOf(page)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String envelope(String catList) {
        // Wraps a catList in a SUCCESS reply with the api, v, ret and data.categoryData layout
        // that CategoryTask reads.
        return "{\"api\":\"a\",\"v\":\"1\",\"ret\":[\"SUCCESS::ok\"],\"data\":{\"categoryData\":{\"catList\":" + catList + "}}}";
    }

    private static byte[] bytes(String text) {
        // UTF-8 keeps the Chinese text in the payloads intact for the parsers.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
