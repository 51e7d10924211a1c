/*
 * Fills in missing postage for the adapter's rows on a background thread. run walks adapter.data
 * from the shared index adapter.loadedPayId, advancing it as rows are taken. Rows that already
 * have postage are skipped, and the rest are fetched through an HttpFetcher whose resolver is a
 * PostageParser. Each fetched result goes to adapter.handler as message 103. A failed fetch
 * triggers another sweep from row 0.
 */
package unnamed;

import android.os.Message;

import com.taobao.mid.RecomListAdapter;

import java.util.HashMap;

/**
 * 异步加载运费
 *
 */
public class PostageLoader implements Runnable {

    final RecomListAdapter adapter;

    public PostageLoader(RecomListAdapter adapter, Object unused) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // One fetcher and parser serve every row, so setPostageUrl must run before each fetch to
        // point the parser at the current item.
        HttpFetcher postageFetcher = new HttpFetcher(null, null, adapter.mContext);
        PostageParser parser = new PostageParser();
        postageFetcher.setResolver(parser);
        boolean needRefetch = false;
        // A pass with a failed row goes on past the last row, so the reset below runs.
        while (!adapter.back && (adapter.data.size() > adapter.loadedPayId || needRefetch)) {
            if (adapter.data.size() > adapter.loadedPayId) {
                HashMap<String, Object> map;
                String postage;
                synchronized (this) {
                    // The size is checked again under the lock because rows can change after the
                    // outer check. The lock is this loader, so it only orders threads that share
                    // this instance.
                    if (adapter.data.size() > adapter.loadedPayId) {
                        map = (HashMap<String, Object>) adapter.data.get(adapter.loadedPayId++);
                        String itemId = (String) map.get("item_id");
                        postage = (String) map.get("postage");
                        if (postage == null) {
                            parser.setPostageUrl(itemId);
                        } else {
                            if (postage.length() == 0) {
                                parser.setPostageUrl(itemId);
                            }
                        }
                    } else {
                        postage = null;
                        map = null;
                    }
                }

                // Rows that already have postage are skipped after a 50 ms pause, with no network
                // call.
                if (postage != null && postage.length() != 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                PostageResult postageResult = (PostageResult) postageFetcher.fetch(null);
                postage = postageResult.postage;
                String type = postageResult.type;
                String zpbz = postageResult.zpbz;
                String qtth = postageResult.qtth;
                String rsms = postageResult.rsms;
                if (postage != null) {
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("postage", postage);
                    result.put("type", type);
                    result.put("zpbz", zpbz);
                    result.put("qtth", qtth);
                    result.put("rsms", rsms);
                    // The row map itself is sent, so the handler can update that row.
                    result.put("map_ptr", map);
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 103;
                    adapter.handler.sendMessage(msg);
                } else {
                    needRefetch = true;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (needRefetch) {
                // Rewinding to 0 starts a new sweep; rows filled on the last pass now have postage
                // and are skipped, so only failed rows are fetched again.
                adapter.loadedPayId = 0;
                needRefetch = false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
