/*
 * Page-level item that builds and updates its children from an XML page node. attachXml stores the
 * node and either parses it at once or leaves parsing to initialize; loadXml walks the node's
 * LAYOUTS, DATA, EVENTS and PROPERTIES children, then sets loaded and drops the node. LAYOUTS
 * entries are created or reused through createItem by Id and Type and positioned, and existing
 * children not listed are removed; DATA entries go to existing children by mapped id. Any
 * exception leaves loaded false and the node kept, so a later initialize parses it again.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.map.MapItem;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.gallery.PagedGridView;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlLayoutContainer extends ItemInfo {

    /**
     * Set by attachXml and cleared after a complete load; loadXml does nothing while it is null.
     */
    private Node xmlNode;
    /**
     * Public and writable, so setting it back to false lets the stored node be parsed again.
     */
    public boolean loaded = false;

    public XmlLayoutContainer(Context context, int viewId) {
        super(context, viewId);
        loaded = false;
    }

    /**
     * every child of DATA must be an element with a numeric Id; any other node throws out of the
     * whole load, so loadXml stops without setting loaded
     */
    private void parseDataNodes(Node node) {
        NodeList items = node.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node data = items.item(i);
            NamedNodeMap map = data.getAttributes();
            int viewId = Integer
                    .parseInt(map.getNamedItem("Id").getNodeValue());
            // DATA ids go through the itemSlot lookup before matching a child, unlike the Id of
            // LAYOUTS entries
            int aliasId = IdCounter.instance.lookup(IdCounter.itemSlot, viewId);

            // DATA for an id with no matching child is skipped without error.
            FlexItemView item = findChildById(aliasId);
            if (item != null) {
                item.readObjectNode(data);
            }
        }
    }

    /**
     * An existing child with viewId is returned as is, so a reload keeps its views and only
     * re-reads positions. Otherwise the item matching type is built and added as a child; an
     * unlisted type gets DynamicActivity.currentItem() and is not added.
     */
    public final FlexItemView createItem(int viewId, String type, Node xmlNode) {
        FlexItemView item = findChildById(viewId);
        if (item == null) {
            if (type.compareTo(labelType) == 0) {
                item = new LabelItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(editBoxType) == 0) {
                item = new EditBoxItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(comboBoxType) == 0) {
                item = new ComboBoxItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(buttonType) == 0) {
                item = new ButtonItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(labelButtonType) == 0) {
                item = new LabelButtonItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(treeType) == 0) {
                item = new PagedGridView(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(dateTimeType) == 0) {
                item = new DateTimeItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(relativeLayoutType) == 0) {
                // Every relative layout entry must carry a numeric RelativeLayoutId; a missing
                // attribute throws and aborts the load.
                int layoutId =
                        Integer.parseInt(xmlNode.getAttributes()
                                .getNamedItem("RelativeLayoutId")
                                .getNodeValue());
                if (layoutId != -1) {
                    item = new RelativeLayoutItem(appContext, this, viewId);
                    addChild(item);
                } else {
                    // a layout without a parent layout is this page itself
                    page.viewId = viewId;
                    item = page;
                }
            } else if (type.compareTo(pictureType) == 0) {
                item = new ImageItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(snapshotType) == 0) {
                item = new PhotoItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(videoRecordType) == 0) {
                item = new MediaPickerItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(timerType) == 0) {
                item = new TimerItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(checkBoxType) == 0) {
                item = new CheckBoxItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(mapType) == 0) {
                item = new MapItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(audioType) == 0) {
                item = new AudioItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(videoType) == 0) {
                item = new VideoItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(webViewType) == 0) {
                item = new WebItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(pageContainerType) == 0 || type.compareTo(frameLayoutType) == 0) {
                // a frame layout, like a page container, is the page stack that pages open into
                item = new PageStackItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(barcodeType) == 0) {
                item = new BarcodeItem(appContext, this, viewId);
                addChild(item);
            } else if (type.compareTo(systemGpsType) == 0) {
                // GpsItem's constructor takes no id, so the id is set afterwards through setId.
                item = new GpsItem(appContext, this);
                item.setId(viewId);
                addChild(item);
            } else {
                item = DynamicActivity.currentItem();
            }
        }
        return item;
    }

    @Override
    public final void initialize() {
        // Deferred parsing runs here in refresh mode, before the base initialization.
        if (loaded == false) {
            loadXml(true);
        }

        super.initialize();
    }

    /**
     * with showNow false the node is parsed at once, not in refresh mode; with showNow true
     * parsing waits for initialize, but the page properties (orientation, owner frame) are read
     * at once, as they are needed before the page is shown. Once loaded is true a newly attached
     * node is never parsed
     */
    public final void attachXml(Node xmlNode, boolean showNow) {
        if (showNow == false) {
            this.xmlNode = xmlNode;
            loadXml(showNow);
        } else {
            this.xmlNode = xmlNode;
            // The stored node still holds these PROPERTIES, so loadXml applies them a second time
            // when it parses the node.
            NodeList items = xmlNode.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                if (items.item(i).getNodeName().compareTo("PROPERTIES") == 0) {
                    applyPropertyNode(items.item(i));
                }
            }
        }
    }

    /**
     * refreshMode only affects how relative layouts are sized. Children are handled in document
     * order, so PROPERTIES placed before LAYOUTS are applied before the items exist.
     */
    public final void loadXml(boolean refreshMode) {
        Vector<String> keep;
        try {
            if (loaded == false && xmlNode != null) {
                NodeList items = xmlNode.getChildNodes();

                for (int i = 0; i < items.getLength(); i++) {
                    Node node = items.item(i);

                    if (node.getNodeName().compareTo("LAYOUTS") == 0) {
                        // ids of existing children; those left after parsing are removed
                        keep = new Vector<String>();

                        // Snapshot of current child ids, taken before any entry is parsed.
                        if (children != null) {
                            for (int j = 0; j < children.size(); j++) {
                                FlexItemView item = (FlexItemView) children.elementAt(j);
                                keep.add(new StringBuilder(String.valueOf(item.getId())).toString());
                            }
                        }

                        NodeList itemsMaps = node.getChildNodes();
                        for (int j = 0; j < itemsMaps.getLength(); j++) {
                            Node map = itemsMaps.item(j);
                            NamedNodeMap attributes = map.getAttributes();

                            // Each LAYOUTS child must be an element with Id, Name,
                            // RelativeLayoutId and Type; a whitespace text node or a missing
                            // attribute throws, aborting the load with loaded still false.
                            int viewId =
                                    Integer.parseInt(attributes.getNamedItem("Id")
                                            .getNodeValue());
                            attributes.getNamedItem("Name").getNodeValue();
                            int id =
                                    Integer.parseInt(attributes.getNamedItem("RelativeLayoutId")
                                            .getNodeValue());
                            // the parent layout id is mapped through itemSlot, while the item's own
                            // Id is used unmapped
                            int aliasId =
                                    IdCounter.instance.lookup(IdCounter.itemSlot, id);

                            String type =
                                    attributes.getNamedItem("Type").getNodeValue();
                            if (map.getAttributes()
                                    .getNamedItem("SubObjectMode") != null) {
                                map.getAttributes()
                                        .getNamedItem("SubObjectMode")
                                        .getNodeValue();
                            }

                            // Example: with children 5, 6 and 7 and LAYOUTS listing 5 and 7, keep
                            // ends as [6] and child 6 is removed below.
                            keep.remove(new StringBuilder(String.valueOf(viewId)).toString());

                            FlexItemView item = createItem(viewId, type, map);
                            if (item != null) {
                                item.setParentFrameId(aliasId);

                                // Outside refresh mode, and for any item that is not a relative
                                // layout, position comes from the XML. In refresh mode a relative
                                // layout reads its position only when it has a page and a parent
                                // frame; otherwise it is sized to the full screen.
                                if (refreshMode == false || item.typeName.compareTo(relativeLayoutType) != 0) {
                                    item.readPositionNode(map);
                                } else if (item.page != null && item.parentFrameId != -1) {
                                    item.readPositionNode(map);
                                } else {
                                    item.setSize(DynamicActivity.instance.getScreenWidth(),
                                            DynamicActivity.instance.getScreenHeight());
                                }
                            }
                        }

                        // Removal only takes the item out of the children vector; nothing else is
                        // called on it here.
                        for (int j = 0; j < keep.size(); j++) {
                            int viewId = Integer.parseInt(keep.elementAt(j));

                            try {
                                FlexItemView toRemove = findChildById(viewId);
                                if (toRemove != null) {
                                    children.remove(toRemove);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (node.getNodeName().compareTo("DATA") == 0) {
                        parseDataNodes(node);
                    } else if (node.getNodeName().compareTo("EVENTS") == 0) {
                        readEvents(node);
                    } else if (node.getNodeName().compareTo("PROPERTIES") == 0) {
                        applyPropertyNode(node);
                    }
                }

                // Both are reached only after every child node was processed without an exception.
                xmlNode = null;
                loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
