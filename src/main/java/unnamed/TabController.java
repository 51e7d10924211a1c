/*
 * Manages a row of tab buttons. Each list item is an Object[] whose element 0 is a
 * ToggleImageButton and element 1 its UiCallback. The constructor selects the clamped start tab,
 * gives every callback the handler and starts it, and registers itself as every button's click
 * listener. select marks one button, finishes the others' callbacks, refreshes the chosen one and
 * reports the index to the handler as message 1920.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taobao.mid.R;

import java.util.ArrayList;

public class TabController implements View.OnClickListener {

	private ArrayList items;
	private int selected = 0;
	private Context context;
	private Handler tabHandler;
	private Handler handler;

	public TabController(ArrayList items, int selected, Activity activity,
			Handler handler) {
		this.items = items;
		this.handler = handler;
		this.tabHandler = handler;

		int count = this.items.size();
		if (selected < 0) {
			this.selected = 0;
		}else if(selected >= count) {
			this.selected = count - 1;
		} else {
			this.selected = selected;
		}

		// 设置默认的选择栏目
		select(this.selected);
		for (int i = 0; i < count; i++) {
			ToggleImageButton button = (ToggleImageButton) ((Object[]) this.items
					.get(i))[0];
			UiCallback callback = (UiCallback) ((Object[]) this.items.get(i))[1];
			callback.setHandler(tabHandler);
			callback.start();
			button.setClickListener(this);
		}
		// context is set only after select has run, and only fillUrls uses it.
		this.context = activity;
	}

	/**
	 * Order matters: slot 2 is built from the original slots 1 and 2 before slot 1 is overwritten
	 * from slot 0. For example, [a, b, c] becomes [a, rate + a + ttid, seller + c + &user_type= +
	 * b + ttid]. The list needs at least three entries.
	 */
	private void fillUrls(ArrayList values) {
		values.set(2, context.getResources().getString(R.string.seller_url)
				+ (String) values.get(2) + "&user_type="
				+ (String) values.get(1) + "&ttid=" + DeviceUtils.getTtidInfo());
		values.set(1, context.getResources().getString(R.string.rate_url)
				+ (String) values.get(0) + "&ttid=" + DeviceUtils.getTtidInfo());
	}

	public void pauseAll() {
		int count = items.size();
		for (int i = 0; i < count; i++) {
			UiCallback callback = (UiCallback) ((Object[]) items.get(i))[1];
			callback.stop();
		}
	}

	public void select(int index) {
		int i = 0;
		int count = items.size();
		// Out-of-range indexes are clamped, e.g. 7 with 3 tabs selects 2.
		if (index < 0) {
			selected = 0;
		} else if (index >= count) {
			selected = count - 1;
		} else {
			selected = index;
		}
		UiCallback selectedCallback = null;
		for (i = 0; i < count; i++) {
			ToggleImageButton button = (ToggleImageButton) ((Object[]) items
					.get(i))[0];
			UiCallback callback = (UiCallback) ((Object[]) items.get(i))[1];
			if (i == selected) {
				button.setSelected(true);
				selectedCallback = callback;
			} else {
				button.setSelected(false);
				callback.finish();
			}
		}
		if (selectedCallback != null) {
			selectedCallback.refresh();
		}
		Message m = new Message();
		m.what = 1920;
		m.arg1 = selected;
		handler.sendMessage(m);
	}

	public void updateUrls(ArrayList values) {
		fillUrls(values);
		// Only as many callbacks as both lists cover get a URL, e.g. 3 values and 5 tabs set tabs
		// 0 to 2.
		int limit = values.size() > items.size() ? items.size() : values.size();
		for(int i =0;i<limit;i++){
			UiCallback callback = (UiCallback) ((Object[]) items.get(i))[1];
			callback.setUrl((String)values.get(i));
		}
	}

	public void clearAll() {
		int count = items.size();
		for (int i = 0; i < count; i++) {
			UiCallback callback = (UiCallback) ((Object[]) items.get(i))[1];
			callback.clear();
		}
	}

	public void showProgressAll() {
		int count = items.size();
		for (int i = 0; i < count; i++) {
			UiCallback callback = (UiCallback) ((Object[]) items.get(i))[1];
			callback.showProgress();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int count = items.size();
		int i = 0;
		for (i = 0; i < count; i++) {
			ToggleImageButton button = (ToggleImageButton) ((Object[]) items
					.get(i))[0];
			if (id == button.getButtonId()) {
				break;
			}
		}
		// 未找到对应按钮时回到第一个
		if (i >= count) {
			i = 0;
		}
		// Clicking the tab that is already selected does nothing, so its callback is not refreshed
		// again.
		if (i != selected) {
			select(i);
		}

	}
}
