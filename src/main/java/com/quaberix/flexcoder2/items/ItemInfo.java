/*
 * A page of the dynamic UI that owns a list of child items; the first is a RelativeLayoutItem root
 * frame made by the constructor, and later children are attached to it. The constructor registers
 * the page with the screen manager, keeping the given id unless another screen already holds it.
 * Lifecycle, data refresh, value and layout calls fan out to each child in list order, and several
 * of these loops swallow a child's exception so the rest still run. layoutInto places the children
 * into an Android RelativeLayout, and toXml writes the whole page back out.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.StringUtils;
import com.quaberix.flexcoder2.data.DataTable;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemInfo extends FlexItemView {

    /**
     * Values for orientationType; the page keeps whatever text the OrientationType property holds.
     */
    public static String PORTRAIT = "Portrait";
    public static String SENSOR = "Sensor";
    public static String LANDSCAPE = "Landscape";
    public String orientationType = PORTRAIT;
    /**
     * The one item currently pressed across all pages, changed through setCurrent.
     */
    public static FlexItemView current = null;

    /**
     * Moving to a different item releases the old one before pressing the new one; passing the
     * current item again does nothing, and null just releases and clears it.
     */
    public static void setCurrent(FlexItemView v) {
        if (current == null || !current.equals(v)) {
            if (current != null) {
                current.onReleased();
            }
            current = v;
            if (current != null) {
                current.onPressed();
            }
        }
    }

	/**
	 * Raw Vector of FlexItemView that includes the root frame, so getItemCount counts the frame
	 * too.
	 */
	public Vector children;
	public ActionValue parentFrame = new ActionValue();

	public static int getScreenHeight() {
		return DynamicActivity.instance.getScreenHeight();
	}

	/**
	 * A failing child is skipped so the rest still reset. itemSlot is reset only after every child
	 * has been visited.
	 */
	public final void resetPositionRules() {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				FlexItemView child = (FlexItemView) children.elementAt(i);
				try {
					child.resetPositionRules();
				} catch (Exception e) {

				}
			}
		}
		IdCounter.instance.resetSlot(IdCounter.itemSlot);
	}

	public final void refreshFromDataSource() {
		super.refreshFromDataSource();

		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				FlexItemView v = (FlexItemView) children.elementAt(i);
				v.refreshFromDataSource();
			}
		}

	}

	/**
	 * All views are removed first so each child can be added again without already having a
	 * parent. Each child gets its design size, left and top margins of saved position plus parent
	 * offset (savedX 10 with offset 5 gives 15), and right and bottom margins from pendingX and
	 * pendingY. A resource background is a color string; otherwise the drawable is used, or
	 * transparent when there is none or anything throws.
	 */
	public final RelativeLayout layoutInto(RelativeLayout pageContainer) {
		pageContainer.removeAllViews();

		if (children != null) {

			for (int i = 0; i < children.size(); i++) {
				FlexItemView child = (FlexItemView) children.elementAt(i);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						child.designWidth, child.designHeight);

				params.setMargins(child.savedX + child.computeParentOffsetX(),
						child.savedY + child.computeParentOffsetY(),
						child.pendingX, child.pendingY);

				pageContainer.addView(child, params);
			}
		}

		try {
			if (background != null) {
				if (background.getInputType() == ImageSource.TYPE_RESOURCE) {
					pageContainer.setBackgroundColor(Color
							.parseColor(background.url));

				} else {
					if (backgroundDrawable != null) {
						pageContainer.setBackgroundDrawable(backgroundDrawable);
					} else {
						pageContainer.setBackgroundColor(Color.TRANSPARENT);

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			pageContainer.setBackgroundColor(Color.TRANSPARENT);
		}

		return pageContainer;
	}

	/**
	 * onLoadBegin fires before any child initializes, and onLoad only after all of them have.
	 */
	public void initialize() {


		fireEvent(EventBinding.onLoadBeginEvent);

		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				FlexItemView v = (FlexItemView) children.elementAt(i);
				v.initialize();
			}

		}

		fireEvent(EventBinding.onLoadEvent);

	}

	/**
	 * The table gets a fresh timestamp, then only children whose data source's base query carries
	 * the table's name refresh. With a null table the name check throws inside the try for each
	 * child, so nothing refreshes.
	 */
	public void refreshFor(DataTable table) {


		if (table != null) {
			table.timestamp = StringUtils.now();
		}

		if (children != null) {
			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				FlexItemView view = (FlexItemView) e.nextElement();

				try {
					if (view.loadDataSource().getBaseQuery().name.compareTo(table.name) == 0) {

						view.refreshFromDataSource();
					}

				} catch (Exception ex) {

				}
			}
		}

	}

	/**
	 * With id 0 no id is taken or registered here. The root frame's id is the page id plus 10000,
	 * so page 5 gets frame 10005, and parentFrameId points to it.
	 */
	public ItemInfo(Context c, int id) {
		super(c, null, id);
		this.typeName = pageType;

		if (id != 0) {

			// an id already taken by another screen is replaced by a fresh one
			if (DynamicActivity.instance.screenManager.hasScreen(id)) {
				this.viewId = IdCounter.instance.next(IdCounter.pageSlot);
			}

			else {
				this.viewId = id;
				IdCounter.instance.register(IdCounter.pageSlot, id);
			}

		}

		DynamicActivity.instance.screenManager.registerScreen(this);
		children = new Vector();
		
		if (page == null) {
			RelativeLayoutItem relLay = new RelativeLayoutItem(c, this, this.viewId + 10000);
			children.remove(page);
			page = relLay;
			parentFrameId = page.viewId;
			children.addElement(page);
		}

	}

	public final void applyPropertyNode(Node node) {
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node currentNode = list.item(i);
			if (currentNode.getNodeName().compareTo("PROPERTY") == 0) {
				String name = (currentNode.getAttributes()).getNamedItem("Name").getNodeValue();
				String value = (currentNode.getAttributes()).getNamedItem("Value").getNodeValue();

				if (name.compareTo("OrientationType") == 0) {
					orientationType = value;
				}

				else if (name.compareTo(ownerFrameKey) == 0) {

					parentFrame.applyPropertyNode(currentNode);
				}

				else {
					super.applyPropertyNode(currentNode);
				}
			}
		}

	}

	/**
	 * Linear scan of the direct children for the first one with a matching id; null when none
	 * matches or there are no children.
	 */
	public final FlexItemView findChildById(int id) { // lookup of view using id

		if (this.children != null) {

			IdCounter.instance.lookup(IdCounter.itemSlot, id);

             FlexItemView child = null;
			FlexItemView result = null;

			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				child = null;

				try {
					child = (FlexItemView) e.nextElement();
				} catch (Exception ex) {

				}

				if (child.getId() == id) {
					result = child;
					break;

				}
			}

			return result;
		}
		return null;
	}

	/**
	 * Does nothing when the size is unchanged; otherwise sizes this page and its parent page, then
	 * updates each child, skipping children that throw.
	 */
	public final void resizeAndRelayout(int widthDip, int heightDip) {
		if (this.designWidth != widthDip || this.designHeight != heightDip) {
			this.setSize(widthDip, heightDip);
			this.findParentPage().setSize(widthDip, heightDip);

			if (children != null) {

				for (int i = 0; i < children.size(); i++) {
					FlexItemView child = (FlexItemView) children.elementAt(i);
					try {
						child.updateLayout();
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	/**
	 * Creates the list and a root frame if missing, then appends the child without a duplicate
	 * check; the child's parent becomes this page and its frame becomes the root frame.
	 */
	public final void addChild(FlexItemView child) { // gives child to parent

		if (child != null) {

			if (children == null) {
				children = new Vector();
			}

			if (page == null) {
				page = new RelativeLayoutItem(appContext, this, viewId);
				children.addElement(page);

			}

			children.addElement(child);
			child.parent = this;
			child.setParentFrameId(page.getId());
		}
	}

	public void dispatchValue(String value) {

		if (children != null) {
			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				FlexItemView child = (FlexItemView) e.nextElement();

				try {
					if (child instanceof ValueReceiver) {
						((ValueReceiver) child).setValue(value);
					}
				} catch (Exception ex) {

				}
			}
		}
	}
    
    /**
     * Children are walked twice in list order, first for their layout under LAYOUTS and then for
     * their values under DATA, with the page's own properties written last.
     */
    public Element toXml(Document doc, Element parent) {
    	 Element e = doc.createElement("PAGE");
 	     
 	     e.setAttribute("Id", getId() + "");
 	     e.setAttribute("Type", typeName + "");
 	     parent.appendChild(e);
 	    Element positions = doc.createElement("LAYOUTS");
 	      e.appendChild(positions);
 	      for (int i = 0; i < children.size(); i++) {
 	       ((FlexItemView)children.elementAt(i)).writeObjectXml(doc, positions);
 	      
 	     }

 	      Element data = doc.createElement("DATA");
 	      e.appendChild(data);

 	      for (int i = 0; i < children.size(); i++) {
 	          ((FlexItemView)children.elementAt(i)).writeValueXml(doc, data);
 	      }

 	      writePropertiesXml(doc, e);

 	      return e;
    }
    
    public final void setBackgroundId(int id) {
    	// The parent stores the new id first so updateBackground works from it.
    	super.setBackgroundId(id);
    	updateBackground();
    }

	public void onPrepare() {

		if (children != null) {
			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				FlexItemView child = (FlexItemView) e.nextElement();

				try {
					child.onPrepare();
				} catch (Exception ex) {

				}
			}
		}
	}

	public void onRelease() {

		if (children != null) {
			Enumeration e = children.elements();

			while (e.hasMoreElements()) {
				FlexItemView child = (FlexItemView) e.nextElement();

				try {
					child.onRelease();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Children act first, then the page itself; a child that throws stops the rest.
	 */
	public final void onAction() {

		if (children != null) {

			for (int i = 0; i < children.size(); i++) {
				FlexItemView child = (FlexItemView) children.elementAt(i);
				child.onAction();

			}
		}

		super.onAction();
	}

	public void relayoutChildren() {

		if (children != null) {

			for (int i = 0; i < children.size(); i++) {
				FlexItemView child = (FlexItemView) children.elementAt(i);
				try {
					child.updateLayout();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Lays the children out again into the layout the page is shown in (after their rules
	 * changed, as TranslateAnimAction does).
	 */
	public final void relayout() {
		relayoutChildren();
		if (page != null && page.getParent() instanceof RelativeLayout) {
			layoutInto((RelativeLayout) page.getParent());
		}
	}

	/**
	 * Closes the page shown as a dialog (PageState.openPage with showAsDialog).
	 */
	public final void close() {
		DynamicActivity.instance.dismissDialog(1);
		DynamicActivity.instance.removeDialog(1);
		DynamicActivity.instance.screenManager.dialogPageId = -1;
	}

	public final int getItemCount() {
		
		return children != null ? children.size() : 0;
		
	}

}
