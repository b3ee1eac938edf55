/*
 * Wraps a gallery cell around two XmlLayoutContainer pages, switches between them while pressed,
 * and routes taps and presses to a PageActionHandler by viewId. The no-argument constructor builds
 * two blank 100 by 100 pages. The ItemInfo constructor leaves both pages null, so they must be
 * assigned before refresh draws anything. snapshotPage serializes a page once to a DOM node,
 * caches that node per page and rebuilds fresh copies from it.
 */
package com.quaberix.flexcoder2.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.PageActionHandler;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.items.CellListenerItem;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.ItemInfo;
import com.quaberix.flexcoder2.items.XmlLayoutContainer;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds a primary page and a secondary page. While pressed, it shows the secondary page if that
 * page holds more than its page item.
 */
public final class PageContainer extends FlexItemView {
	/**
	 * Built by the first snapshotPage call on the primary page. Later snapshots reuse it, so edits
	 * made to the source afterwards are not copied until this is set back to null.
	 */
	public Node cachedNode;
	/**
	 * The same cache for the secondary page.
	 */
	public Node cachedSecondaryNode;
	/**
	 * Receives taps and presses keyed by viewId. While it is null, taps do nothing and the press
	 * handlers return false.
	 */
	public PageActionHandler actionHandler;
	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent and compared against the ACTION_UP position.
	 */
	private PointF touchDownPoint = new PointF();
	// current paged container instance properties
	public XmlLayoutContainer primaryPage;
	public XmlLayoutContainer secondaryPage;
	
	public PageContainer(Context context) {
		super(context);
		primaryPage = createPage(100, 100);
		secondaryPage = createPage(100, 100);
		this.setOnClickListener(new PageTapListener(this));
		installTouchListener();
	}
	
	/**
	 * No click listener is set here, so only the touch listener and onInterceptTouchEvent report
	 * taps.
	 */
	public PageContainer(Context context, ItemInfo itemInfo) {
		super(context, itemInfo, -100);
		installTouchListener();
	}
	
	@Override
	public final Element writePropertiesXml(Document document, Element selfElement) {
		return super.writePropertiesXml(document, selfElement);
	}
	
	@Override
	public final void initialize() {
		Log.e("test\u00fcn", "test");
	}
	
	/**
	 * Lays the page out again at its design size and sets its own position rules back to "0" on
	 * both axes.
	 */
	static void resetPage(XmlLayoutContainer page) {
		page.updateLayout();
		page.page.setSize(page.designWidth, page.designHeight);
		page.page.setXRuleFromStrings(customKey, "0", "");
		page.page.setYRuleFromStrings(customKey, "0", "");
	}
	
	/**
	 * Hands the listener to every CellListenerItem child of both pages. Each child must be a
	 * FlexItemView, or the cast throws.
	 */
	public final void propagateState(CellListener cellListener) {
		if (this.primaryPage!=null) {
			for (int i=0; i < this.primaryPage.children.size(); i++) {
				FlexItemView item = (FlexItemView) this.primaryPage.children.get(i);
				if (item instanceof CellListenerItem) {
					((CellListenerItem) item).setCellListener(cellListener);
				}
			}
		}
		if (this.secondaryPage!=null) {
			for (int i=0; i < this.secondaryPage.children.size(); i++) {
				FlexItemView item = (FlexItemView) this.secondaryPage.children.get(i);
				if (item instanceof CellListenerItem) {
					((CellListenerItem) item).setCellListener(cellListener);
				}
			}
		}
	}
	
	@Override
	public final void setDataContext(DataRow rowDataProvider) {
		// A null row leaves the current data context of this item and of both pages unchanged.
		if (rowDataProvider==null) {
			return;
		}
		super.setDataContext(rowDataProvider);
		applyRenderContext(this.primaryPage, rowDataProvider);
		applyRenderContext(this.secondaryPage, rowDataProvider);
	}
	
	/**
	 * Passes the row to each non-null child of the page; the page itself gets no call.
	 */
	static void applyRenderContext(XmlLayoutContainer page, final DataRow rowDataProvider) {
		if (rowDataProvider == null || page==null || page.children==null) {
			return;
		}
		Enumeration elementEnumeration = page.children.elements();
		while (elementEnumeration.hasMoreElements()) {
			FlexItemView flexItem = (FlexItemView) elementEnumeration.nextElement();
			if (flexItem==null) {
				continue;
			}
			flexItem.setDataContext(rowDataProvider);
		}
	}
	
	/**
	 * Writes the page's value XML and then each non-null child's into the same element, so the
	 * children follow the page. The page must not be null.
	 */
	public static void writePageXml(Document document, Element element, XmlLayoutContainer page) {
		Vector children = page.children;
		page.writeValueXml(document, element);
		if (children==null) {
			return;
		}
		Enumeration elements = children.elements();
		while (elements.hasMoreElements()) {
			FlexItemView flexItem = (FlexItemView) elements.nextElement();
			if (flexItem==null) {
				continue;
			}
			flexItem.writeValueXml(document, element);
		}
	}
	
	@Override
	public final void applyPropertyNode(Node propertyNode) {
		// Only PROPERTY children reach the superclass, one at a time; other nodes, such as text
		// nodes, are skipped.
		NodeList propertyNodes = propertyNode.getChildNodes();
		for (int i=0; i < propertyNodes.getLength(); i++) {
			Node childNode = propertyNodes.item(i);
			if (childNode.getNodeName().compareTo("PROPERTY")!=0) {
				continue;
			}
			String fieldName = childNode.getAttributes().getNamedItem("Name").getNodeValue();
			String fieldValue = childNode.getAttributes().getNamedItem("Value").getNodeValue();
			super.applyPropertyNode(childNode);
		}
	}
	
	/**
	 * Tags the page and its items differently before writing object XML: for a pageName of "a",
	 * the page gets "aPage" and each child gets "a".
	 */
	public static void writeNamedPageXml(Document document, Element element, String pageName, XmlLayoutContainer page) {
		Vector children = page.children;
		page.subObjectMode = pageName+"Page";
		page.writeObjectXml(document, element);
		if (children==null) {
			return;
		}
		Enumeration elements = children.elements();
		while (elements.hasMoreElements()) {
			FlexItemView flexItem = (FlexItemView) elements.nextElement();
			if (flexItem==null) {
				continue;
			}
			flexItem.subObjectMode = pageName;
			flexItem.writeObjectXml(document, element);
		}
	}
	
	/**
	 * Each new page is registered with the activity's screen manager before it is sized, and the
	 * current container is cleared to null afterwards.
	 */
	private static XmlLayoutContainer createPage(int pageWidth, int pageHeight) {
		XmlLayoutContainer page = new XmlLayoutContainer(appContext, 0);
		
		DynamicActivity.instance.screenManager.registerScreen(page);
		page.setSize(pageWidth, pageHeight);
		XmlLayoutContainer.setCurrent(null);
		return page;
	}
	
	public final XmlLayoutContainer snapshotPage(XmlLayoutContainer pageSource) {
		XmlLayoutContainer instance;
		Node cached = this.cachedNode;
		// equals picks the cache: the secondary page uses cachedSecondaryNode, and any other page,
		// including the primary one, uses cachedNode.
		if (pageSource.equals(this.secondaryPage)) {
			cached = this.cachedSecondaryNode;
		}
		try {
			// serialize the source page once and rebuild copies from the cached node
			if (cached==null) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = docBuilder.newDocument();
				Element rootElement = doc.createElement("root");
				doc.appendChild(rootElement);
				pageSource.toXml(doc, rootElement);
				cached = rootElement.getFirstChild();
				if (pageSource.equals(this.secondaryPage)) {
					this.cachedSecondaryNode = cached;
				} else {
					this.cachedNode = cached;
				}
			}
			// The copy takes the source's design size, not its current size.
			instance = createPage(pageSource.designWidth, pageSource.designHeight);
			instance.attachXml(cached, false);
			instance.resetPositionRules();
			XmlLayoutContainer.setCurrent(null);
		} catch (Exception e) {
			e.printStackTrace();
			instance = createPage(100, 100);
		}
		return instance;
	}
	
	private void installTouchListener() {
		setOnTouchListener(new PageTouchListener(this));
	}

	@Override
	public final void readObjectNode(Node objectNode) {
		// Only PROPERTIES children are read here; applyPropertyNode then looks one level deeper
		// for PROPERTY nodes.
		NodeList nodeList = objectNode.getChildNodes();
		for (int i=0; i < nodeList.getLength(); i++) {
			Node propertyNode = nodeList.item(i);
			if (propertyNode.getNodeName().compareTo("PROPERTIES")!=0) {
				continue;
			}
			applyPropertyNode(propertyNode);
		}
	}
	
	@Override
	public final void onAction() {
		try { // either page may still be null
		this.primaryPage.onAction();
		this.secondaryPage.onAction();
		} catch (Exception e) {
			
		}
	}
	
	public final RelativeLayout refresh() {
		try {
			// Pressed with a secondary item count above 1 shows the secondary page. Pressed with a
			// lower count falls back to the primary page. Pressed with no secondary page paints
			// red. Not pressed shows the primary page.
			if (this.isPressed) {
				if (this.secondaryPage!=null) {
					if (this.secondaryPage.getItemCount()>1) {
						// Example: a secondary page with 3 items is shown, while one with 1 item
						// falls back to the primary page.
						this.secondaryPage.layoutInto(this);
					} else if (this.primaryPage!=null) {
						this.primaryPage.layoutInto(this);
					}
				} else {
					this.setBackgroundColor(Color.RED);
				}
			} else {
				if (this.primaryPage!=null) {
					this.primaryPage.layoutInto(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * OverlayLayout uses this to decide when to draw the template in place of the current cell, so
	 * it must match the first branch of refresh.
	 */
	public final boolean showsSecondaryPage() {
		return this.isPressed && this.secondaryPage!=null && this.secondaryPage.getItemCount()>1;
	}
	
	public final void performTap() {
		if (this.actionHandler!=null) {
			this.actionHandler.selectPageIndex(this.viewId);
		}
	}
	
	/**
	 * Its result becomes onTouch's return for ACTION_DOWN. A false return lets the view's own
	 * touch handling run as well.
	 */
	public final boolean handlePressDown() {
		if (this.actionHandler!=null) {
			return this.actionHandler.onItemFocus(this.viewId);
		}
		return false;
	}
	
	public final boolean handlePressUp() {
		if (this.actionHandler != null) {
			return this.actionHandler.onItemSelected(this.viewId);
		}
		return false;
	}
	
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_UP) {
			// A tap needs both offsets to truncate below 5 pixels. For a down at (10,10), an up at
			// (14.9,10) gives 4 and taps, while an up at (15,10) gives 5 and does not.
			if (((int) Math.abs(ev.getX() - this.touchDownPoint.x))<5 && ((int) Math.abs(ev.getY() - this.touchDownPoint.y))<5) {
				performTap();
			}
		} else if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			this.touchDownPoint.set(ev.getX(), ev.getY());
		}
		// Whether to intercept is left to the superclass, so child views still receive the touch.
		return super.onInterceptTouchEvent(ev);
	}
}
