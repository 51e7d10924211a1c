/*
 * Repeatedly walks the layout's item list by its shared index, fetching details for each item
 * whose postage is empty and writing them into that item's map. A fetch that returns no postage
 * marks the pass for a repeat, so when the index runs past the end it goes back to zero. The loop
 * stops once the layout's stop flag is set or a pass ends with no miss, and then a completion
 * message goes to the layout's handler.
 */
package unnamed;

import android.os.Message;

import com.taobao.mid.MainDaySubLayout;

import java.util.HashMap;

public class ItemDetailLoader implements Runnable {

	final MainDaySubLayout layout;

	private ItemDetailLoader(MainDaySubLayout layout) {
		this.layout = layout;
	}
	public ItemDetailLoader(MainDaySubLayout layout,
			DayMallNightSwitchClickListener unused) {
		this(layout);
	}

	@Override
	public void run() {	
		HttpFetcher fetcher = new HttpFetcher(null, null, this.layout.activity);//接收Fetcher
		ItemDetailParser parser = new ItemDetailParser();//接收json解析器
		fetcher.setResolver(parser);//适配解析器，即回调
		boolean waitFlag = false;//新一轮爬取的等待标识

		// 一轮轮地持续获取邮费
		while (!this.layout.isstopgetitemdetail && (this.layout.maplist_hotCategory_single.size() > this.layout.itemdetailid || waitFlag)) {
			if (this.layout.maplist_hotCategory_single.size() > this.layout.itemdetailid) {
				HashMap<String, String> vitem = null;

				// 同步获取当前应该获取邮费的item的id
				synchronized (this) {
					// The size is checked again inside the lock because it was first read outside
					// it. The post-increment claims the item, so the index moves past it even when
					// it is skipped.
					if (this.layout.maplist_hotCategory_single.size() > this.layout.itemdetailid) {
						vitem = (HashMap<String, String>) this.layout.maplist_hotCategory_single.get(this.layout.itemdetailid++);
						String id = vitem.get("item_id");
						String postage = vitem.get("postage");
						if (postage == null || (postage != null && postage.length() == 0)) {
							parser.setUrl(id);
						} else {
							// Items that already have postage are skipped with no fetch and no 50
							// ms pause.
							continue;
						}
					}
				}

				// The parser's URL was set to the claimed item id above, so this returns that
				// item's detail.
				ItemDetail det = (ItemDetail) fetcher.fetch(null);
				String postage = det.postage;
				String type = det.type;
				String zpbz = det.zpbz;
				String qtth = det.qtth;
				String rsms = det.rsms;
				String location = det.location;
				String sold = det.sold;
				String nick = det.nick;
				String userId = det.userId;

				if (postage != null) {
					vitem.put("postage", postage);
					vitem.put("type", type);
					vitem.put("zpbz", zpbz);
					vitem.put("qtth", qtth);
					vitem.put("rsms", rsms);
					vitem.put("location", location);
					vitem.put("sold", sold);
					vitem.put("nick", nick);
					vitem.put("userId", userId.trim());
					
					//等待更新的宝贝详情已取得，通知界面刷新
					if (this.layout.updateItemDetail && vitem == this.layout.updateItemMap) {
						Message m = Message.obtain();
						m.what = 444;
						m.obj = vitem;
						this.layout.groupHandler.sendMessage(m);
						this.layout.updateItemDetail = false;
					}
				}
				else {
					// A null postage makes the loop start another pass when the index reaches the
					// end.
					waitFlag = true;
				}
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			else {
				if (waitFlag) {
					this.layout.itemdetailid = 0;//一轮后，重置为0
					waitFlag = false;
				}
				try {
					Thread.sleep(500);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		// Runs when the loop stops or a round ends without a miss. Resetting the index makes a later
		// run start from the first item.
		Message msg = new Message();
		msg.what = 3638;
		this.layout.groupHandler.sendMessage(msg);
		this.layout.itemdetailid = 0;
		this.layout.isitemdetaildowned = true;
	}

}
