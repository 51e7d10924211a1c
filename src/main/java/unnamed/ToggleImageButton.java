/*
 * Wraps an ImageButton so that its background shows one of two drawables, depending on a selected
 * flag.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

public class ToggleImageButton {
	private ImageButton button;
	private boolean selected = false;
	private int selectedResId;
	private int normalResId;

	/**
	 * icon[0] is the normal background and icon[1] the selected one; an array shorter than two
	 * elements throws.
	 */
	public ToggleImageButton(ImageButton button, int[] icon, boolean value) {
		this.button = button;
		this.normalResId = icon[0];
		this.selectedResId = icon[1];
		if (value)
			setBackgroundRes(selectedResId);
		else
			setBackgroundRes(normalResId);
		this.selected = value;
	}

	private void setBackgroundRes(int resId) {
		button.setBackgroundResource(resId);
	}

	public int getButtonId() {
		return button.getId();
	}

	public void setClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setSelected(boolean value) {
		// If the state is unchanged there is nothing to do, so the background is not set again.
		if (this.selected == value)
			return;
		if (value)
			setBackgroundRes(selectedResId);
		else
			setBackgroundRes(normalResId);
		this.selected = value;
	}
}
