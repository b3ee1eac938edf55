/*
 * Tracks the app's pages and which one is on screen or in a dialog. The screens table is filled by
 * ItemInfo registration, while pages keeps the PAGE elements in document order. loadFromNode must
 * run before finishLoading, which shows the first page only if none is shown yet. openPage later
 * changes the shown page by id, and ignores ids with no registered screen.
 */
package com.quaberix.flexcoder2.resources;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.ItemInfo;
import com.quaberix.flexcoder2.items.PageGroup;
import com.quaberix.flexcoder2.items.XmlLayoutContainer;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The pages (screens) of the app by id, and the page shown. Pages of the PAGES section are kept
 * in document order; the first of them is shown once loading ends. Every ItemInfo registers
 * itself here when it is built, so page stacks find their pages by id.
 */
public final class PageState {

	/**
	 * Set to the last PageState made.
	 */
	public static PageState instance;

	/**
	 * Used to apply screens and show dialogs.
	 */
	final DynamicActivity activity;
	/**
	 * Integer id to ItemInfo; filled through registerScreen, including by pages as they are built.
	 */
	private Hashtable screens = new Hashtable();
	/**
	 * Only the pages made by loadFromNode, in document order; finishLoading uses its first entry.
	 */
	private Vector pages = new Vector();

	/** id of the page shown in the root layout, -1 before one is shown */
	public int currentPageId = -1;
	/** id of the page opened as a dialog, -1 when none */
	public int dialogPageId = -1;
	/**
	 * Only stored here; nothing in this class reads it.
	 */
	public boolean locked = false;

	public PageState(DynamicActivity activity) {
		instance = this;
		this.activity = activity;
	}

	/**
	 * One page per PAGE element, by its Id: a "PAGE CONTAINER" becomes a PageGroup, any other Type
	 * an XmlLayoutContainer. The node is parsed when the page is first shown. A page loaded again
	 * replaces the one of the same id.
	 */
	public final void loadFromNode(Node pagesNode) {
		NodeList list = pagesNode.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Text nodes and other elements are skipped, because only nodes named PAGE are taken.
			if (node.getNodeName().compareTo("PAGE") == 0) {
				int id = Integer.parseInt(node.getAttributes().getNamedItem("Id").getNodeValue());
				// A PAGE without Type throws here and stops the load.
				String type = node.getAttributes().getNamedItem("Type").getNodeValue();

				ItemInfo old = findScreenById(id);
				if (old != null) {
					// The old page is removed before the new one is built. The new page registers
					// itself under the same id, and removing afterwards would drop it from
					// screens.
					screens.remove(Integer.valueOf(id));
					pages.remove(old);
				}

				XmlLayoutContainer page;
				// Only the exact type name makes a PageGroup; anything else, an empty Type
				// included, makes a plain XmlLayoutContainer.
				if (type.compareTo(FlexItemView.pageContainerType) == 0) {
					page = new PageGroup(activity, id);
				} else {
					page = new XmlLayoutContainer(activity, id);
				}
				// The page is added to pages only after attachXml, so a throw here leaves it out
				// of the document order.
				page.attachXml(node, true);
				pages.add(page);
			}
		}
	}

	/**
	 * Shows the first page, unless a page is already shown (later loads, such as table data, keep
	 * the page the user is on).
	 */
	public final void finishLoading() {
		// With no PAGE loaded, nothing is shown and currentPageId stays -1.
		if (currentPageId == -1 && pages.size() > 0) {
			ItemInfo first = (ItemInfo) pages.elementAt(0);
			currentPageId = first.getId();
			activity.applyScreen(first);
		}
	}

	public final boolean hasScreen(int id) {
		// True for any registered ItemInfo, including ones not made by loadFromNode.
		return screens.containsKey(Integer.valueOf(id));
	}

	public final void registerScreen(ItemInfo screen) {
		screens.put(Integer.valueOf(screen.getId()), screen);
	}

	public final ItemInfo findScreenById(int id) {
		return (ItemInfo) screens.get(Integer.valueOf(id));
	}

	public final ItemInfo getCurrentPage() {
		// Returns null before a page is shown, because -1 is never a registered id.
		return findScreenById(currentPageId);
	}

	/**
	 * Shows the page in the root layout, or in a dialog over it.
	 */
	public final void openPage(Context context, int pageId, boolean showAsDialog) {
		// An unknown id does nothing, in either mode.
		ItemInfo screen = findScreenById(pageId);
		if (screen != null) {
			if (showAsDialog) {
				// currentPageId is left as it is, so the page underneath stays the current one.
				dialogPageId = pageId;
				Dialog dialog = new Dialog(context);
				RelativeLayout layout = new RelativeLayout(context);
				// The screen is initialized before it is laid into the dialog's new layout.
				screen.initialize();
				screen.layoutInto(layout);
				dialog.setContentView(layout);
				activity.showCustomDialog(dialog);
			} else {
				// The id is set before applyScreen, so code run while the screen is applied
				// already sees it as current.
				currentPageId = pageId;
				activity.applyScreen(screen);
			}
		}
	}

	public final void setLocked(boolean locked) {
		// Only the flag changes; no page is opened or closed.
		this.locked = locked;
	}
}
