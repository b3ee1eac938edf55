/*
 * A relative-layout container item whose property parsing and visibility extend FlexItemView.
 * Property parsing keeps only the direct PROPERTY children of a node. After a visibility change,
 * the items whose page is this container have their own visibility applied again, so they follow
 * the container.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RelativeLayoutItem extends FlexItemView {

  /**
   * Sets typeName after the base constructor, so the base constructor sees its own value of
   * typeName.
   */
  public RelativeLayoutItem(Context context, ItemInfo itemInfo, int type) {
    super(context, itemInfo, type);
    typeName = relativeLayoutType;
  }

  @Override
  public final void applyPropertyNode(Node propertyNode) {
    // Only direct PROPERTY children are passed to the base class; other nodes are ignored.
    NodeList propertyNodes = propertyNode.getChildNodes();
    // Only direct children are read; PROPERTY elements nested deeper never reach the base class.
    for (int index = 0; index < propertyNodes.getLength(); index++) {
      Node node = propertyNodes.item(index);
      // Text and comment children are skipped because their node names never equal "PROPERTY".
      if (node.getNodeName().compareTo("PROPERTY") == 0) {
        // Each PROPERTY needs Name and Value, else getNamedItem returns null and this throws.
        String propName = node.getAttributes().getNamedItem("Name")
            .getNodeValue();
        String propValue = node.getAttributes().getNamedItem("Value")
            .getNodeValue();
        // Each PROPERTY node is passed on alone, so the base class parses one property per call.
        super.applyPropertyNode(node);
      }
    }
  }

  @Override
  public final boolean setVisible(boolean visible) {
    // The container's own state is set first, so the children re-checked below see the new value.
    boolean result = super.setVisible(visible);
    // Without a parent there are no siblings to walk, and only the base result is returned.
    if (this.parent != null) {
      Vector children = this.parent.children;
      if (children != null)
        for (int index = 0; index < children.size(); index++) {
          FlexItemView item = (FlexItemView) children.elementAt(index);
          // Picks the siblings whose parent page has this item's id and re-applies each one's own
          // visible flag. The flag stays the same; each child only re-evaluates it against the
          // container's new state. Null entries and this item are skipped.
          if (item != null && item != this && item.findParentPage() != null
              && item.findParentPage().getId() == getId())
            item.setVisible(item.visible);
        }
    }
    return result;
  }
}
