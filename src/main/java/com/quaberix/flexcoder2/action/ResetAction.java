/*
 * Resets the item named by the Source value by invalidating its data source. A paged grid is also
 * sent back to its first page and scrolled there.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.gallery.PagedGridView;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class ResetAction extends Action {

	private static String sourceKey = "Source";
	
	public ResetAction(Context owner) {
		super(owner, 0, TYPE_RESET);
	}
	
	@Override
	public final String execute() {
		try {
			ActionValue source = getValue(sourceKey);

			if (source != null) {
				FlexItemView item = source.getItem();
				
				// A Source without an item throws here and the exception is swallowed, so nothing
				// is reset.
				item.loadDataSource().invalidate();
				
				if (item instanceof PagedGridView) {
					((PagedGridView)item).goToPage(0);
					((PagedGridView)item).scrollToCurrent();
				}
			}
		}
		catch (Exception ex) {}
		
		return null;
	}
	
	@Override
	public final String toString() {
		String result = label;
		
		// A non-empty label gets the source appended; an empty one uses the base description.
		if (result.compareTo("")!=0) {

			ActionValue source = getValue(sourceKey);

			if (source != null) {
				result += " (" + source.toString() + ")";
			}		
		}
		else {
			result = super.toString();
		}

		return result;
	}

}
