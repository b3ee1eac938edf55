/*
 * Frame item that keeps a stack of page ids and shows one page, currentPage, looked up through
 * DynamicActivity.instance.screenManager. setPage pushes a new id or pops back to one already
 * stacked, goBack pops one level, and clearStack pops everything; pages being left are told
 * through onAction. Display work is posted to the UI thread as ShowPageTask or ClearViewsTask.
 * onPrepare, onRelease, onAction and the back-button event are forwarded to the current page, and
 * currentPage is -1 when no page is selected.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PageStackItem extends FlexItemView {

    /**
     * -1 means no page; exposed as the activePageIdKey property and written out by
     * writePropertiesXml.
     */
    public int currentPage;
    /**
     * ShowPageTask lays the current page out into this reference.
     */
    public PageStackItem self;
    /**
     * Raw Stack of Integer page ids; after setPage changes the page, its top equals currentPage.
     */
    private Stack pageStack;

    public PageStackItem(Context context, ItemInfo parent, int viewId) {
        super(context, parent, viewId);
        currentPage = -1;
        // the frame actions (Cancel, ClearStack, DataSave) know page stacks as frame layouts
        typeName = frameLayoutType;
        self = this;
        pageStack = new Stack();
        super.setSize(80, DynamicActivity.instance.getScreenHeight());
    }

    /**
     * The id is read when the task runs on the UI thread, not when it is posted, so a later page
     * change wins.
     */
    private void showCurrentPage() {
        DynamicActivity.instance.runOnUiThread(new ShowPageTask(this));
    }

    @Override
    public final String getPropertyValue(String propertyName) {
        // Names the superclass answers take precedence; only when it returns null are
        // activePageIdKey and stackSizeKey checked.
        String value = super.getPropertyValue(propertyName);
        if (value == null) {
            if (propertyName.compareTo(activePageIdKey) == 0) {
                value = new StringBuilder(String.valueOf(currentPage)).toString();
            } else if (propertyName.compareTo(stackSizeKey) == 0) {
                value = new StringBuilder(String.valueOf(getStackSize())).toString();
            }
        }
        return value;
    }

    @Override
    public final Element writePropertiesXml(Document doc, Element parent) {
        // Appending activePageIdKey lets a reload of this XML restore the selected page through
        // applyPropertyNode.
        Element element = super.writePropertiesXml(doc, parent);

        Element statement = doc.createElement("PROPERTY");
        statement.setAttribute("Name", activePageIdKey);
        statement.setAttribute("Value", new StringBuilder(String.valueOf(currentPage)).toString());
        element.appendChild(statement);

        return element;
    }

    @Override
    public final void initialize() {
        showCurrentPage();
    }

    /**
     * With render false only the stack and currentPage change, as applyPropertyNode uses while
     * loading. clear empties the stack without notifying the popped pages, unlike clearStack.
     */
    public final void setPage(int pageId, boolean render, boolean clear) {
        int previousPage = currentPage;
        if (clear == true && pageStack != null) {
            while (!pageStack.isEmpty()) {
                pageStack.pop();
            }
            currentPage = -1;
        }

        // Re-selecting the shown page does nothing, except after clear, which resets currentPage
        // to -1 so the page is pushed and shown again.
        if (currentPage != pageId) {
            if (!pageStack.isEmpty() && ((Integer) pageStack.peek()).intValue() != pageId) {
                // Example: with stack [1, 2, 3], setPage(2) pops 3 to leave [1, 2], while
                // setPage(4) pushes to give [1, 2, 3, 4].
                if (pageStack.contains(pageId)) {
                    // going back to a page already on the stack
                    while (((Integer) pageStack.peek()).intValue() != pageId) {
                        pageStack.pop();
                    }
                } else {
                    pageStack.push(pageId);
                }
            } else {
                pageStack.push(pageId);
            }

            try {
                // Registers with the parent only when it is a PageGroup; for any other parent the
                // failed cast is ignored.
                PageGroup pageGroup = (PageGroup) parent;
                pageGroup.addItem(this);
            } catch (Exception e) {
            }

            // With clear true and the same id, previousPage equals pageId, so that page is
            // re-pushed without its onAction being called.
            if (pageId != previousPage) {
                try {
                    ItemInfo item = DynamicActivity.instance.screenManager
                            .findScreenById(previousPage);
                    if (item != null) {
                        item.onAction();
                    }
                } catch (Exception e) {
                }
            }
            currentPage = pageId;
            if (render) {
                showCurrentPage();
            }
        }
    }

    @Override
    public final void applyPropertyNode(Node item) {
        NodeList properties = item.getChildNodes();
        for (int i = 0; i < properties.getLength(); i++) {
            Node node = properties.item(i);
            if (node.getNodeName().compareTo("PROPERTY") == 0) {
                String propertyName = node.getAttributes().getNamedItem("Name")
                        .getNodeValue();
                String propertyValue = node.getAttributes()
                        .getNamedItem("Value").getNodeValue();
                super.applyPropertyNode(node);
                // Each PROPERTY reaches the base class first; activePageIdKey also switches pages
                // without rendering, and a non-numeric value throws out of the loop.
                if (propertyName.compareTo(activePageIdKey) == 0) {
                    setPage(Integer.parseInt(propertyValue), false, false);
                }
            }
        }
    }

    @Override
    public final boolean applyProperty(String name, String value) {
        // ok is true when the superclass did not handle the name; the result is true only when
        // activePageIdKey was handled here, so a name the superclass took returns false.
        boolean ok = !super.applyProperty(name, value);
        if (ok == true && name.compareTo(activePageIdKey) == 0) {
            setPage(Integer.parseInt(value), true, false);
        } else {
            ok = false;
        }
        return ok;
    }

    @Override
    public final void fireEvent(String eventName) {
        if (eventName != null) {
            // Back presses go only to the current page's screen instead of this item's own
            // bindings; other events take the normal path.
            if (eventName.compareTo(EventBinding.onBackButtonPressedEvent) == 0) {
                try {
                    ItemInfo screenItem = DynamicActivity.instance.screenManager
                            .findScreenById(currentPage);
                    if (screenItem != null) {
                        screenItem.fireEvent(eventName);
                    }
                } catch (Exception e) {
                }
            } else {
                super.fireEvent(eventName);
            }
        }
    }

    @Override
    public final void onPrepare() {
        try {
            ItemInfo item = DynamicActivity.instance.screenManager
                    .findScreenById(currentPage);
            if (item != null) {
                item.onPrepare();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onRelease() {
        try {

            ItemInfo item = DynamicActivity.instance.screenManager
                    .findScreenById(currentPage);
            if (item != null) {
                item.onRelease();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void onAction() {
        try {
            ItemInfo item = DynamicActivity.instance.screenManager
                    .findScreenById(currentPage);
            if (item != null) {
                item.onAction();
            }
        } catch (Exception e) {
        }
    }

    public final int getStackSize() {
        int val = 0;
        try {
            val = pageStack.size();
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Needs at least two entries; with one page stacked nothing happens. Example: stack [1, 2, 3]
     * with currentPage 3 pops to [1, 2], calls page 3's onAction, hides the keyboard first, and
     * shows page 2.
     */
    public final void goBack() {
        try {
            if (currentPage != -1) {
                if (pageStack.size() > 1) {
                    EditBoxItem.hideKeyboard();
                    pageStack.pop();
                    int previousPage = ((Integer) pageStack.peek()).intValue();
                    if (previousPage != -1) {
                        try {
                            ItemInfo item = DynamicActivity.instance.screenManager
                                    .findScreenById(currentPage);
                            if (item != null) {
                                item.onAction();
                            }
                        } catch (Exception e) {
                        }
                        currentPage = previousPage;
                        showCurrentPage();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void updateLayout() {
        // Reposting the current page after the base layout resizes it to the new bounds in
        // ShowPageTask.
        super.updateLayout();
        try {
            showCurrentPage();
        } catch (Exception e) {
        }

    }

    /**
     * Every stacked entry, top first, gets onAction before it is popped, so a page stacked twice
     * is notified twice; views are then cleared on the UI thread.
     */
    public final void clearStack() {
        if (pageStack != null) {
            while (!pageStack.isEmpty()) {
                int page = ((Integer) pageStack.peek()).intValue();
                if (page != -1) {
                    try {
                        ItemInfo item = DynamicActivity.instance.screenManager
                                .findScreenById(page);
                        if (item != null) {
                            item.onAction();
                        }
                    } catch (Exception e) {
                    }
                }
                pageStack.pop();
            }
            currentPage = -1;
            DynamicActivity.instance.runOnUiThread(new ClearViewsTask(this));
        }
    }

}
