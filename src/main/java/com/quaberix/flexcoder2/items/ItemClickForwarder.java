package com.quaberix.flexcoder2.items;

import android.view.View;

final class ItemClickForwarder implements android.view.View.OnClickListener {
  final FlexItemView item;

  ItemClickForwarder(FlexItemView item) {
    this.item = item;
  }

  @Override
  public final void onClick(View view) {
    // Any click on the attached view triggers the item's onTouched handler.
    item.onTouched();
  }
}
