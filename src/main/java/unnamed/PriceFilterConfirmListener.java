/*
 * Confirms the price filter popup. It hides the soft keyboard, dismisses the popup and reads the
 * two price fields. With both fields empty it resets the button label and sends 166. Otherwise it
 * sends 146 with max in arg1 and min in arg2, and labels owner.priceButton with the range.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 价格过滤弹窗的确定事件处理
 */
class PriceFilterConfirmListener implements View.OnClickListener {
  final PriceFilterPopup owner;

  PriceFilterConfirmListener(PriceFilterPopup owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {

    InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(owner.minPriceEdit.getWindowToken(), 0);

    owner.getPopupWindow().dismiss();
    String maxtext = owner.maxPriceEdit.getText().toString();
    String mintext = owner.minPriceEdit.getText().toString();

    /**
     * 都没有输入
     */
    if (maxtext.length() == 0 && mintext.length() == 0) {
      // Both fields empty means no price limit, so the button goes back to its default label.
      owner.priceButton.setText("价格区间");
      owner.parentHandler.sendEmptyMessage(166);
      return;
    }
    // -1 marks a bound that was not entered. A decimal price is cut to its whole part, and one
    // past int range becomes the largest int.
    int max = -1;
    int min = -1;
    /**
     * 有最高价...
     */
    if (maxtext.length() > 0) {
      // Text that is not a number, such as ".", throws NumberFormatException here. By then the
      // popup is already closed, and no message is sent.
      max = (int) Double.parseDouble(maxtext);
    }
    /**
     * 有最低价...
     */
    if (mintext.length() > 0) {
      min = (int) Double.parseDouble(mintext);
    }

    Message message = new Message();
    message.what = 146;
    // The bounds are not put in order here: max 50 and min 100 send arg1 = 50 and arg2 = 100,
    // while the label below shows 50-100.
    message.arg1 = max;
    message.arg2 = min;
    owner.parentHandler.sendMessage(message);
    /**
     * 价格显示，有底价和高价展示，否则正无穷
     */
    String txt = "";
    if (maxtext.length() == 0) {
      // With only a minimum of 30, the label reads "￥ 30-正无穷大", and with only a maximum the lower
      // end shows as 0.
      txt = "￥ " + min + "-正无穷大";
    } else if (mintext.length() == 0) {
      txt = "￥ " + 0 + "-" + max;
    } else {
      txt = "￥ " + Math.min(max, min) + "-" + Math.max(max, min);
    }
    if (AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      // In portrait, a label longer than 10 characters keeps its first 9 and gains "...". For
      // example, "￥ 100-20000" becomes "￥ 100-200...".
      if (txt.length() > 10) {
        txt = txt.substring(0, 9) + "...";
      }
    }
    owner.priceButton.setText(txt);
  }
}
