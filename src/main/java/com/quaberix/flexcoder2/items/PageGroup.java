/*
 * Hosts PageStackItem children and passes data refreshes, values, prepare and release on to each
 * stack or to its currently shown page. pageList holds the stacks in the order of their last
 * addItem call, which decides which stack handles the back button. Relayout fills the whole screen
 * and then applies the group as the screen.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataTable;

import java.util.Enumeration;
import java.util.Vector;

public final class PageGroup extends XmlLayoutContainer {

	/**
	 * The last added stack sits at the end; a stack added again moves to the end.
	 */
	private Vector pageList;

	public PageGroup(Context ctx, int id) {
		super(ctx, id);
		this.pageList = new Vector();

		this.typeName = pageContainerType;

	}

	/**
	 * Each stack's current page is found by id through the screen manager; children that are not
	 * stacks fail the cast and are skipped.
	 */
	public final void refreshFor(DataTable table) {
		if (children != null) {
			Enumeration e = this.children.elements();

			while (e.hasMoreElements()) {
				FlexItemView gChild = (FlexItemView) e.nextElement();
				try {
					PageStackItem pChild = (PageStackItem) gChild;
					try {
						ItemInfo view = DynamicActivity.instance.screenManager.findScreenById(pChild.currentPage);
						if (view != null) {

							view.refreshFor(table);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} catch (Exception ex) {

				}
			}
		}

	}

	/**
	 * Adding A to [A, B] gives [B, A], so the list never holds a stack twice.
	 */
	public final void addItem(PageStackItem item) {
		if (this.pageList.contains(item)) {
			this.pageList.remove(item);
		}

		this.pageList.add(item);
	}

	/**
	 * A back press goes to the newest stack holding more than one page; if none does, or for any
	 * other event, the parent handles it, and a null type is ignored.
	 */
	public final void fireEvent(String type) {

		if(type !=null){

			if (type.compareTo(EventBinding.onBackButtonPressedEvent) == 0) {
				if (pageList != null) {
					// the newest stack that can still go back handles the event
					for (int i = pageList.size() - 1; i >= 0; i--) {

						try {
							PageStackItem page = (PageStackItem) pageList.elementAt(i);

							if (page.getStackSize() > 1) {
								page.fireEvent(type);

								return;
							}

						} catch (Exception ex) {

						}
					}

				}

			}
			super.fireEvent(type);

		}

	}

	
	public final void dispatchValue(String value) {
		if (this.children != null) {
			Enumeration e = this.children.elements();

			while (e.hasMoreElements()) {
				FlexItemView gChild = (FlexItemView) e.nextElement();
				try {
					PageStackItem pChild = (PageStackItem) gChild;
					ItemInfo view = DynamicActivity.instance.screenManager.findScreenById(pChild.currentPage);
					if (view != null) {

						view.dispatchValue(value);
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Only visible stacks are prepared, and onRelease likewise releases only visible ones.
	 */
	public final void onPrepare() {

		if (children != null) {
			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				FlexItemView child = (FlexItemView) e.nextElement();

				try {
					if (child.visible == true) {

						((PageStackItem) child).onPrepare();

					}
				} catch (Exception ex) {

				}
			}
		}
	}

	public final void onRelease() {

		if (this.children != null) {
			Enumeration e = this.children.elements();

			while (e.hasMoreElements()) {
				FlexItemView child = (FlexItemView) e.nextElement();

				try {
					if (child.visible) {
						((PageStackItem) child).onRelease();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * The group and its parent page both take the full screen size before the children update, and
	 * applyScreen runs last.
	 */
	public final void relayoutChildren() {
		this.setSize(DynamicActivity.instance.getScreenWidth(),
		        DynamicActivity.instance.getScreenHeight());

		this.findParentPage().setSize(DynamicActivity.instance.getScreenWidth(),
		        DynamicActivity.instance.getScreenHeight());

		if (this.children != null) {

			for (int i = 0; i < children.size(); i++) {
				FlexItemView child = (FlexItemView) children.elementAt(i);
				try {
					child.updateLayout();
				} catch (Exception ex) {

				}
			}
		}

		DynamicActivity.instance.applyScreen(this);

	}
}
