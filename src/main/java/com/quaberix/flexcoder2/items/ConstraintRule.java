/*
 * Stores and persists one axis of an item's layout constraint. setVertical, setHorizontal and
 * fromXml all go through applyVertical or applyHorizontal. Those clear the axis's anchors plus the
 * shared custom, wrapContent and percent fields, then set the anchor the key names. toXml writes
 * the rule back, choosing the first set anchor in a fixed order and resolving its target to a
 * viewId through the owner's parent. remapObjectIds translates every stored target id through
 * IdCounter itemSlot.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.IdCounter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One layout constraint of an owner view. vertical selects the field set: the vertical anchors
 * with verticalMargin, or the horizontal ones with horizontalMargin. Every id field uses -1 for no
 * target.
 */
public final class ConstraintRule {
  /**
   * Its parent is used only by toXml, to turn an anchor into the page or a child view whose viewId
   * gets written.
   */
  public FlexItemView owner;
  /**
   * Set by the constructor; chooses which apply method fromXml calls and which branch toXml
   * writes.
   */
  public boolean vertical = false;
  /**
   * toXml never reads custom: it writes customKey whenever no other anchor of the axis is set,
   * whether custom is true or not.
   */
  public boolean custom = false;
  public boolean wrapContent = false;
  /**
   * Shared by both axes, so applying either axis resets it to -1 before the key is matched.
   */
  public int percentTarget = -1;
  /**
   * Written as PercentValue by toXml for both axes.
   */
  public int percentValue = 0;
  public String objectProperty = "";
  public boolean alignParentLeft = false;
  public boolean alignParentRight = false;
  public boolean centerHorizontal = false;
  public int rightOfTarget = -1;
  public int leftOfTarget = -1;
  public int belowTarget = -1;
  public int aboveTarget = -1;
  public int alignHorizontalCenterTarget = -1;
  /**
   * Holds the last target passed to an apply method, which is -1 when it comes from setVertical or
   * setHorizontal; toXml does not write it.
   */
  public int objectId;
  /**
   * Dimension text, turned into an int by DynamicActivity.parseDimension in getHorizontalMargin;
   * toXml saves the text itself.
   */
  public String horizontalMargin = "0";
  public boolean alignParentTop = false;
  public boolean alignParentBottom = false;
  public boolean centerVertical = false;
  public int alignTopTarget = -1;
  public int alignBottomTarget = -1;
  public int alignLeftTarget = -1;
  public int alignRightTarget = -1;
  public int alignVerticalCenterTarget = -1;
  /**
   * Dimension text read by getVerticalMargin and saved as Margin only for vertical rules.
   */
  public String verticalMargin = "0";

  public ConstraintRule(FlexItemView owner, boolean vertical) {
    this.owner = owner;
    this.vertical = vertical;
  }

  /**
   * Resets every vertical anchor and sets at most one from the key. A null margin leaves the
   * rule untouched. An unknown key leaves all anchors cleared, which toXml writes back as
   * customKey.
   */
  private void applyVertical(String anchor, int objId, String margin,
      int percent, String property) {
    if (margin != null) {
      // objectId, percentValue and objectProperty are stored for every key, including keys that
      // take no target.
      this.objectId = objId;
      percentValue = percent;
      objectProperty = property;
      // custom, wrapContent and percentTarget belong to both axes, so a vertical apply also drops
      // a horizontal wrapContent, custom or percent setting.
      custom = false;
      wrapContent = false;
      percentTarget = -1;
      belowTarget = -1;
      aboveTarget = -1;
      alignVerticalCenterTarget = -1;
      alignTopTarget = -1;
      alignBottomTarget = -1;
      alignParentTop = false;
      alignParentBottom = false;
      centerVertical = false;
      // anchor must not be null here, since compareTo is called on it; matching is exact and
      // case-sensitive. For belowKey with objId 7, belowTarget becomes 7 and every other vertical
      // target stays -1.
      if (anchor.compareTo(FlexItemView.alignParentTopKey) == 0)
        alignParentTop = true;
      else if (anchor.compareTo(FlexItemView.alignParentBottomKey) == 0)
        alignParentBottom = true;
      else if (anchor.compareTo(FlexItemView.centerVerticalKey) == 0)
        centerVertical = true;
      else if (anchor.compareTo(FlexItemView.aboveKey) == 0)
        aboveTarget = objId;
      else if (anchor.compareTo(FlexItemView.belowKey) == 0)
        belowTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignTopKey) == 0)
        alignTopTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignBottomKey) == 0)
        alignBottomTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignVerticalCenterKey) == 0)
        alignVerticalCenterTarget = objId;
      else if (anchor.compareTo(FlexItemView.customKey) == 0)
        custom = true;
      else if (anchor.compareTo(FlexItemView.wrapContentKey) == 0)
        wrapContent = true;
      else if (anchor.compareTo(FlexItemView.percentKey) == 0)
        percentTarget = objId;
      // Only verticalMargin is written here; horizontalMargin keeps its value.
      this.verticalMargin = margin;
    }
  }

  /**
   * Same as applyVertical for the horizontal rules: resets the horizontal anchors, leaves the
   * vertical ones alone and stores the margin in horizontalMargin.
   */
  private void applyHorizontal(String anchor, int objId, String margin,
      int percent, String property) {
    if (margin != null) {
      this.objectId = objId;
      percentValue = percent;
      objectProperty = property;
      // Clears the same shared flags as applyVertical, so a horizontal apply also drops a vertical
      // wrapContent, custom or percent setting.
      custom = false;
      wrapContent = false;
      percentTarget = -1;
      rightOfTarget = -1;
      leftOfTarget = -1;
      alignLeftTarget = -1;
      alignRightTarget = -1;
      alignHorizontalCenterTarget = -1;
      alignParentLeft = false;
      alignParentRight = false;
      centerHorizontal = false;
      // A key matching none of these leaves every horizontal anchor cleared yet still stores the
      // margin below.
      if (anchor.compareTo(FlexItemView.alignParentLeftKey) == 0)
        alignParentLeft = true;
      else if (anchor.compareTo(FlexItemView.alignParentRightKey) == 0)
        alignParentRight = true;
      else if (anchor.compareTo(FlexItemView.centerHorizontalKey) == 0)
        centerHorizontal = true;
      else if (anchor.compareTo(FlexItemView.rightOfKey) == 0)
        rightOfTarget = objId;
      else if (anchor.compareTo(FlexItemView.leftOfKey) == 0)
        leftOfTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignLeftKey) == 0)
        alignLeftTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignRightKey) == 0)
        alignRightTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignHorizontalCenterKey) == 0)
        alignHorizontalCenterTarget = objId;
      else if (anchor.compareTo(FlexItemView.customKey) == 0)
        custom = true;
      else if (anchor.compareTo(FlexItemView.wrapContentKey) == 0)
        wrapContent = true;
      else if (anchor.compareTo(FlexItemView.percentKey) == 0)
        percentTarget = objId;
      horizontalMargin = margin;
    }
  }

  /**
   * Parses verticalMargin on each call; nothing is cached.
   */
  public final int getVerticalMargin() {
    return DynamicActivity.instance.parseDimension(verticalMargin);
  }

  /**
   * Passes target -1 and percent 0, so a target key such as aboveKey leaves aboveTarget at -1 and
   * toXml then writes customKey; parent-relative and wrapContent keys keep their meaning.
   */
  public final void setVertical(String anchor, String margin, String property) {
    applyVertical(anchor, -1, margin, 0, property);
  }

  /**
   * Writes Type, ObjectId, Margin, PercentValue and ObjectProperty. In both modes wrapContent is
   * checked first, so it wins over any other anchor that is set.
   */
  public final void toXml(Element node) {
    // Both branches walk the anchors in the same order for Type and for ObjectId, except
    // wrapContent, which only the Type chain checks.
    if (vertical) {
      node.setAttribute("Type", new StringBuilder().append(
          wrapContent ? FlexItemView.wrapContentKey
              : alignParentTop ? FlexItemView.alignParentTopKey
                  : (alignParentBottom ? FlexItemView.alignParentBottomKey
                      : (centerVertical ? FlexItemView.centerVerticalKey
                          : (aboveTarget != -1 ? FlexItemView.aboveKey
                              : (belowTarget != -1 ? FlexItemView.belowKey
                                  : (alignTopTarget != -1 ? FlexItemView.alignTopKey
                                      : (alignBottomTarget != -1 ? FlexItemView.alignBottomKey
                                          : (alignVerticalCenterTarget != -1 ? FlexItemView.alignVerticalCenterKey
                                              : (percentTarget != -1 ? FlexItemView.percentKey
                                                  : FlexItemView.customKey)))))))))
          .toString());
      // Parent-relative anchors point at the parent's page and target anchors are looked up with
      // findChildById; with no parent, ObjectId is always -1.
      FlexItemView item = null;
      if (owner.parent != null)
        if (alignParentTop)
          item = owner.parent.page;
        else if (alignParentBottom)
          item = owner.parent.page;
        else if (centerVertical)
          item = owner.parent.page;
        else if (aboveTarget != -1)
          item = owner.parent.findChildById(aboveTarget);
        else if (belowTarget != -1)
          item = owner.parent.findChildById(belowTarget);
        else if (alignTopTarget != -1)
          item = owner.parent.findChildById(alignTopTarget);
        else if (alignBottomTarget != -1)
          item = owner.parent.findChildById(alignBottomTarget);
        else if (alignVerticalCenterTarget != -1)
          item = owner.parent.findChildById(alignVerticalCenterTarget);
        else if (percentTarget != -1)
          item = owner.parent.findChildById(percentTarget);
      // The found view's viewId is written, not the stored target id; when the lookup gives null,
      // -1 is written instead.
      if (item != null)
        node.setAttribute("ObjectId", item.viewId + "");
      else
        node.setAttribute("ObjectId", "-1");
      // Vertical rules save verticalMargin; horizontal rules save horizontalMargin instead.
      node.setAttribute("Margin", verticalMargin + "");
    } else {
      node.setAttribute(
          "Type",
          new StringBuilder().append(
              wrapContent ? FlexItemView.wrapContentKey
                  : (alignParentLeft ? FlexItemView.alignParentLeftKey
                      : alignParentRight ? FlexItemView.alignParentRightKey
                          : centerHorizontal ? FlexItemView.centerHorizontalKey
                              : (rightOfTarget != -1 ? FlexItemView.rightOfKey
                                  : leftOfTarget != -1 ? FlexItemView.leftOfKey
                                      : alignLeftTarget != -1 ? FlexItemView.alignLeftKey
                                          : alignRightTarget != -1 ? FlexItemView.alignRightKey
                                              : alignHorizontalCenterTarget != -1 ? FlexItemView.alignHorizontalCenterKey
                                                  : percentTarget != -1 ? FlexItemView.percentKey
                                                      : FlexItemView.customKey)))
              .toString());
      FlexItemView item = null;
      if (owner.parent != null)
        if (alignParentLeft)
          item = owner.parent.page;
        else if (alignParentRight)
          item = owner.parent.page;
        else if (centerHorizontal)
          item = owner.parent.page;
        else if (rightOfTarget != -1)
          item = owner.parent.findChildById(rightOfTarget);
        else if (leftOfTarget != -1)
          item = owner.parent.findChildById(leftOfTarget);
        else if (alignLeftTarget != -1)
          item = owner.parent.findChildById(alignLeftTarget);
        else if (alignRightTarget != -1)
          item = owner.parent.findChildById(alignRightTarget);
        else if (alignHorizontalCenterTarget != -1)
          item = owner.parent.findChildById(alignHorizontalCenterTarget);
        else if (percentTarget != -1)
          item = owner.parent.findChildById(percentTarget);
      if (item != null)
        node.setAttribute("ObjectId", item.viewId + "");
      else
        node.setAttribute("ObjectId", "-1");
      // Horizontal rules save horizontalMargin as Margin; verticalMargin is not written in this
      // mode.
      node.setAttribute("Margin", horizontalMargin + "");
    }
    // PercentValue and ObjectProperty are written for both axes after the axis-specific
    // attributes.
    node.setAttribute("PercentValue", percentValue + "");
    node.setAttribute("ObjectProperty", objectProperty + "");
  }

  /**
   * Type is required, because getNodeValue is called on its lookup without a null check; missing
   * ObjectId, ObjectProperty, PercentValue and Margin fall back to -1, an empty string, the
   * current percentValue and "0".
   */
  public final void fromXml(Node node) {
    int recalcId = -1;
    String objectProperty = "";
    String margin = "0";
    NamedNodeMap attr = node.getAttributes();
    String anchor = attr.getNamedItem("Type").getNodeValue();
    if (attr.getNamedItem("ObjectId") != null) {
      // A non-numeric ObjectId throws NumberFormatException out of fromXml.
      int id = Integer.parseInt(attr.getNamedItem("ObjectId").getNodeValue());
      // Stored ids go through IdCounter itemSlot, so the translated id is kept, not the number in
      // the file.
      recalcId = IdCounter.instance.lookup(IdCounter.itemSlot, id);
    }
    if (attr.getNamedItem("ObjectProperty") != null)
      objectProperty = attr.getNamedItem("ObjectProperty").getNodeValue();
    // Without a PercentValue attribute the field keeps its earlier value, for example 40, and the
    // apply call stores 40 again.
    if (attr.getNamedItem("PercentValue") != null)
      percentValue = Integer.parseInt(attr.getNamedItem("PercentValue")
          .getNodeValue());
    if (attr.getNamedItem("Margin") != null)
      margin = attr.getNamedItem("Margin").getNodeValue();
    // margin starts as "0" rather than null, so the apply step runs even when the Margin attribute
    // is absent.
    if (vertical)
      applyVertical(anchor, recalcId, margin, percentValue, objectProperty);
    else
      applyHorizontal(anchor, recalcId, margin, percentValue, objectProperty);
  }

  /**
   * Parses horizontalMargin on each call with DynamicActivity.parseDimension.
   */
  public final int getHorizontalMargin() {
    return DynamicActivity.instance.parseDimension(horizontalMargin);
  }

  /**
   * Like setVertical, passes target -1 and percent 0, so target-based horizontal keys such as
   * rightOfKey end up unset.
   */
  public final void setHorizontal(String anchor, String margin, String property) {
    applyHorizontal(anchor, -1, margin, 0, property);
  }

  /**
   * Translates each set target through IdCounter itemSlot, skipping -1 so the no-target marker
   * survives.
   */
  public final void remapObjectIds() {
    // Targets of both axes are remapped whatever vertical is, while objectId is left as stored.
    if (rightOfTarget != -1)
      rightOfTarget = IdCounter.instance
          .lookup(IdCounter.itemSlot, rightOfTarget);
    if (leftOfTarget != -1)
      leftOfTarget = IdCounter.instance.lookup(IdCounter.itemSlot,
          leftOfTarget);
    if (alignLeftTarget != -1)
      alignLeftTarget = IdCounter.instance.lookup(IdCounter.itemSlot, alignLeftTarget);
    if (alignRightTarget != -1)
      alignRightTarget = IdCounter.instance.lookup(IdCounter.itemSlot,
          alignRightTarget);
    if (alignHorizontalCenterTarget != -1)
      alignHorizontalCenterTarget = IdCounter.instance.lookup(IdCounter.itemSlot,
          alignHorizontalCenterTarget);
    if (belowTarget != -1)
      belowTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, belowTarget);
    if (aboveTarget != -1)
      aboveTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, aboveTarget);
    if (alignTopTarget != -1)
      alignTopTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, alignTopTarget);
    if (alignBottomTarget != -1)
      alignBottomTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, alignBottomTarget);
    if (alignVerticalCenterTarget != -1)
      alignVerticalCenterTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, alignVerticalCenterTarget);
    if (percentTarget != -1)
      percentTarget = IdCounter.instance
          .lookup(IdCounter.itemSlot, percentTarget);
  }
}
