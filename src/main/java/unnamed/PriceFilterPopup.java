/*
 * Price-range filter popup. The constructor inflates the price form into the second child of the
 * panel's parent view, takes the two price fields, and wires the confirm and clear buttons.
 * ShowWindow drops the window below the related button, and initialBtnState restores the button
 * label and empties both fields.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

public class PriceFilterPopup extends PopupPanel
{
	private int relateId;
	private RelativeLayout priceLayout;
	EditText minPriceEdit;
	EditText maxPriceEdit;
	Activity activity;
	Button priceButton;

	public PriceFilterPopup(Activity parent, Handler handler,
			int buttonId)
	{
		super(parent, handler, buttonId);

		activity = parent;
		relateId = buttonId;

		RelativeLayout container = (RelativeLayout) getParentView()
				.getChildAt(1);

		LayoutInflater inflater = LayoutInflater.from(parent);
		
		setArrowPosition(ARROW_LEFT);
		
		this.priceLayout = (RelativeLayout) inflater.inflate(
				R.layout.popup_price_filter, container).findViewById(
				R.id.price_layout);

		// Children are looked up by position, so the min and max fields must stay at indices 2 and
		// 5, and the confirm button at 7, in popup_price_filter.
		minPriceEdit = (EditText) priceLayout.getChildAt(2);
		maxPriceEdit = (EditText) priceLayout.getChildAt(5);
		
		setPopupSize(324, -1);

		this.priceLayout.getChildAt(7).setOnClickListener(
				new PriceFilterConfirmListener(this));

		this.priceLayout.findViewById(R.id.price_clear).setOnClickListener(
				new PriceFilterClearListener(this));

		priceButton = (Button) parent.findViewById(buttonId);


	}

	@Override
	public void ShowWindow()
	{
		PopupWindow popup = getPopupWindow();
		
		popup.showAsDropDown(activity.findViewById(this.getRelateID()),-50, 10);
	}

	@Override
	public void initialBtnState()
	{
			priceButton.setText("\u4ef7\u683c\u533a\u95f4");
			maxPriceEdit.setText("");
			minPriceEdit.setText("");
	}
	
	@Override
	public void setWidth(Configuration cfg) {
		
		// Orientation is read from AppUtil.configuration, not cfg. In portrait, a label longer
		// than 12 characters is cut to its first 11 in the local text.
		if (AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			String text = (String)priceButton.getText();
			
			if (text.length() > 12) {
				
				text = text.substring(0, 11);
			}
		}
	}

}
