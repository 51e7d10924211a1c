/*
 * Caches search result pages. savePage writes each row's text fields to a SharedPreferences file
 * named per page, and each row's picture bytes to a file on external storage. loadPage rebuilds
 * the rows and adds a styled summary string. cachedNames records which preference files this
 * process wrote and gates loadPage, while pendingFiles records picture files written. getInstance
 * shares one instance and keeps the first Context it receives.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.taobao.mid.SearchListActivity;
import com.taobao.mid.searchlist.SearchListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCache {
    private static SearchCache instance;

    private Context context;
    /**
     * Set only when external storage is mounted at construction; otherwise it stays null.
     */
    String cacheDir = null;
    private byte[] buffer = new byte[10240];
    /**
     * Held in memory only, so it starts empty in each new process.
     */
    private ArrayList cachedNames = new ArrayList();
    /**
     * Picture file names relative to cacheDir, in the form "_p<page>_i<row>"; each successful
     * write adds one, so rewriting the same row adds the name again.
     */
    ArrayList pendingFiles = new ArrayList();

    protected SearchCache(Context context) {
        this.context = context;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.taobao.mid";
            File cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
        }
    }

    public static SearchCache getInstance(Context context) {
        if (instance == null) {
            instance = new SearchCache(context);
        }
        return instance;
    }

    /**
     * Returns an empty list when the page was not saved in this run. Otherwise it returns the rows
     * saved, at most PAGESIZE; fields saved as null read as empty strings.
     */
    public List loadPage(int page) {
        List result = new ArrayList();
        // Page files are named "searchcahe_p" plus the page number, e.g. page 2 uses
        // "searchcahe_p2".
        if (cachedNames.contains("searchcahe_p" + page)) {
            SharedPreferences prefs = context.getSharedPreferences("searchcahe_p" + page, Context.MODE_PRIVATE);
            if (prefs != null) {
                // Rows are read from index 0 up to the first index without a "sold" key. putString
                // with null removes a key, so a row saved with a null sold value ends the page
                // there.
                for (int i = 0; i < 1 * SearchListActivity.PAGESIZE && prefs.contains("sold_i" + i); i++) {
                    Map mapRow = new HashMap();
                    String ratesum = prefs.getString("ratesum_i" + i, "");
                    String price_k = prefs.getString("price_i" + i, "");
                    String fastPostFee = prefs.getString("fastPostFee_i" + i, "");
                    String sold = prefs.getString("sold_i" + i, "");
                    String userType = prefs.getString("userType_i" + i, "");
                    mapRow.put("title", prefs.getString("title_i" + i, ""));
                    mapRow.put("location", prefs.getString("location_i" + i, ""));
                    mapRow.put("price", price_k);
                    // The picture path is computed, not stored: it matches the name saveFile used
                    // for this row, whether or not that write succeeded.
                    mapRow.put("pic_filename", cacheDir + File.separator + "_p" + page + "_i" + i);
                    mapRow.put("sold", sold);
                    mapRow.put("ratesum", ratesum);
                    mapRow.put("pic_path", prefs.getString("pic_path_i" + i, ""));
                    mapRow.put("userType", userType);
                    mapRow.put("auctionURL", prefs.getString("auctionURL_i" + i, ""));
                    mapRow.put("item_id", prefs.getString("item_id_i" + i, ""));
                    mapRow.put("postage", prefs.getString("postage_i" + i, ""));
                    mapRow.put("fastPostFee", fastPostFee);
                    mapRow.put("type", prefs.getString("type_i" + i, ""));
                    mapRow.put("zpbz", prefs.getString("zpbz_i" + i, ""));
                    mapRow.put("qtth", prefs.getString("qtth_i" + i, ""));
                    mapRow.put("rsms", prefs.getString("rsms_i" + i, ""));
                    mapRow.put("userId", prefs.getString("userId_i" + i, ""));
                    mapRow.put("nick", prefs.getString("nick_i" + i, ""));
                    mapRow.put("priceWithRate", prefs.getString("priceWithRate_i" + i, ""));
                    // Index 5 is the "." that carries the rating span, and the price starts at
                    // index 7. The price is saved as ItemSearchTask made it, e.g. "价格：￥ 123.45",
                    // so the red span 10..18 covers "￥ 123.45".
                    String sellerInfo = "卖家信誉：.\n" + price_k + " 元\n" + fastPostFee + "\n" + sold;

                    SpannableString spannable = new SpannableString(sellerInfo);

                    // A row without a rating sum gets no rating icon.
                    if (ratesum.length() > 0)
                        spannable.setSpan(SearchListAdapter.getSpan(Integer.parseInt(ratesum)), 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // price_k must be at least 3 characters long, since the span end, 7 plus its
                    // length, must not fall before the start at 10.
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), 10, 7 + price_k.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mapRow.put("view_str", spannable);

                    result.add(mapRow);
                }
            }
        }
        return result;
    }

    public void savePage(List data, int page) {
        // An empty list writes nothing and leaves cachedNames unchanged.
        if (data.size() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("searchcahe_p" + page, Context.MODE_PRIVATE);
            // Recorded before writing so loadPage and clearAll can find the file; the contains
            // check keeps each name in the list once.
            if (!cachedNames.contains("searchcahe_p" + page)) {
                cachedNames.add("searchcahe_p" + page);
            }
            SharedPreferences.Editor editor = prefs.edit();

            // Keys take the row index as suffix, e.g. row 3's title goes under "title_i3";
            // higher-numbered rows left by an earlier, longer save of the same page are not
            // removed.
            for (int i = 0; i < data.size(); i++) {
                Map map = (Map) data.get(i);
                editor.putString("title_i" + i, (String) map.get("title"));
                editor.putString("location_i" + i, (String) map.get("location"));
                editor.putString("price_i" + i, (String) map.get("price"));
                editor.putString("ratesum_i" + i, (String) map.get("ratesum"));

                // saveFile's result is ignored, so a row keeps its keys even when its picture was
                // not stored; a null byte array makes the write throw inside saveFile, which then
                // returns false.
                saveFile("_p" + page + "_i" + i, (byte[]) map.get("pic_byte_Array"));
                editor.putString("sold_i" + i, (String) map.get("sold"));
                editor.putString("pic_path_i" + i, (String) map.get("pic_path"));
                editor.putString("userType_i" + i, (String) map.get("userType"));
                editor.putString("auctionURL_i" + i, (String) map.get("auctionURL"));
                editor.putString("item_id_i" + i, (String) map.get("item_id"));
                editor.putString("postage_i" + i, (String) map.get("postage"));
                editor.putString("fastPostFee_i" + i, (String) map.get("fastPostFee"));
                editor.putString("type_i" + i, (String) map.get("type"));
                editor.putString("zpbz_i" + i, (String) map.get("zpbz"));
                editor.putString("qtth_i" + i, (String) map.get("qtth"));
                editor.putString("rsms_i" + i, (String) map.get("rsms"));
                editor.putString("userId_i" + i, (String) map.get("userId"));
                editor.putString("nick_i" + i, (String) map.get("nick"));
                editor.putString("priceWithRate_i" + i,(String) map.get("priceWithRate"));
                // commit runs once per row, writing each row synchronously as soon as its fields
                // are set.
                editor.commit();
            }
        }
    }

    public boolean clearAll() {
        // Each recorded file is emptied, not deleted, and the list is cleared afterwards, so
        // loadPage returns empty lists until pages are saved again.
        for (int i = 0; i < cachedNames.size(); i++) {
            SharedPreferences prefs = context.getSharedPreferences((String) cachedNames.get(i), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
            }
        }
        // When any picture names are recorded, a CacheCleaner built with this cache runs on a new
        // thread; pendingFiles is not cleared here.
        if (pendingFiles.size() > 0) {
            Thread dthread = new Thread(new CacheCleaner(this));
            dthread.start();
        }
        cachedNames.clear();
        return true;
    }

    /**
     * Returns false when the write fails, and only a successful write records the name in
     * pendingFiles. An existing file is overwritten.
     */
    public boolean saveFile(String prefix, byte[] data) {
        // With storage not mounted nothing is written and the method still returns true.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File desfile = new File(cacheDir + File.separator + prefix);
            try {
                if (!desfile.exists()) {
                    desfile.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(desfile)) {
                    fos.write(data);
                }
                pendingFiles.add(prefix);
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
}
