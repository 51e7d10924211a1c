/*
 * Empties both price fields of the owning PriceFilterPopup. It neither dismisses the popup nor
 * sends a message.
 */
package unnamed;

import android.view.View;

/**
 * 清除已设置的价格过滤
 */
class PriceFilterClearListener implements View.OnClickListener {
  final PriceFilterPopup owner;

  PriceFilterClearListener(PriceFilterPopup owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.maxPriceEdit.setText("");
    owner.minPriceEdit.setText("");
  }
}
