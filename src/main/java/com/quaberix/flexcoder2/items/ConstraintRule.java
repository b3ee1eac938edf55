package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.IdCounter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One layout constraint of an owner view. percentMode selects the field set: percent targets with
 * margin, or the other targets with altMargin. Every id field uses -1 for no target.
 */
public final class ConstraintRule {
  public FlexItemView owner;
  public boolean percentMode = false;
  public boolean fitWidth = false;
  public boolean fitHeight = false;
  public int targetId = -1;
  public int percentValue = 0;
  public String objectProperty = "";
  public boolean sameLeft = false;
  public boolean sameTop = false;
  public boolean sameCenter = false;
  public int leftTarget = -1;
  public int rightTarget = -1;
  public int percentTopTarget = -1;
  public int percentLeftTarget = -1;
  public int centerTarget = -1;
  public int objectId;
  public String altMargin = "0";
  public boolean fillParent = false;
  public boolean wrapContent = false;
  public boolean centerParent = false;
  public int percentRightTarget = -1;
  public int percentBottomTarget = -1;
  public int topTarget = -1;
  public int bottomTarget = -1;
  public int percentCenterTarget = -1;
  public String margin = "0";

  public ConstraintRule(FlexItemView owner, boolean percentMode) {
    this.owner = owner;
    this.percentMode = percentMode;
  }

  /**
   * Resets every percent-mode anchor and sets at most one from the key. A null margin leaves the
   * rule untouched. An unknown key leaves all anchors cleared, which toXml writes back as
   * customKey.
   */
  private void applyPercent(String anchor, int objId, String margin,
      int percent, String property) {
    if (margin != null) {
      this.objectId = objId;
      percentValue = percent;
      objectProperty = property;
      fitWidth = false;
      fitHeight = false;
      targetId = -1;
      percentTopTarget = -1;
      percentLeftTarget = -1;
      percentCenterTarget = -1;
      percentRightTarget = -1;
      percentBottomTarget = -1;
      fillParent = false;
      wrapContent = false;
      centerParent = false;
      // This key-to-field mapping must match the chain in toXml, or a rule changes type after a
      // save and load.
      if (anchor.compareTo(FlexItemView.alignParentTopKey) == 0)
        fillParent = true;
      else if (anchor.compareTo(FlexItemView.alignParentBottomKey) == 0)
        wrapContent = true;
      else if (anchor.compareTo(FlexItemView.centerVerticalKey) == 0)
        centerParent = true;
      else if (anchor.compareTo(FlexItemView.aboveKey) == 0)
        percentLeftTarget = objId;
      else if (anchor.compareTo(FlexItemView.belowKey) == 0)
        percentTopTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignTopKey) == 0)
        percentRightTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignBottomKey) == 0)
        percentBottomTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignVerticalCenterKey) == 0)
        percentCenterTarget = objId;
      else if (anchor.compareTo(FlexItemView.customKey) == 0)
        fitWidth = true;
      else if (anchor.compareTo(FlexItemView.wrapContentKey) == 0)
        fitHeight = true;
      else if (anchor.compareTo(FlexItemView.percentKey) == 0)
        targetId = objId;
      // Only margin is written here; altMargin keeps its value.
      this.margin = margin;
    }
  }

  /**
   * Same as applyPercent for margin mode: resets the non-percent anchors, leaves the percent
   * fields alone and stores the margin in altMargin.
   */
  private void applyMargin(String anchor, int objId, String margin,
      int percent, String property) {
    if (margin != null) {
      this.objectId = objId;
      percentValue = percent;
      objectProperty = property;
      fitWidth = false;
      fitHeight = false;
      targetId = -1;
      leftTarget = -1;
      rightTarget = -1;
      topTarget = -1;
      bottomTarget = -1;
      centerTarget = -1;
      sameLeft = false;
      sameTop = false;
      sameCenter = false;
      // This key-to-field mapping must match the chain in toXml, or a rule changes type after a
      // save and load.
      if (anchor.compareTo(FlexItemView.alignParentLeftKey) == 0)
        sameLeft = true;
      else if (anchor.compareTo(FlexItemView.alignParentRightKey) == 0)
        sameTop = true;
      else if (anchor.compareTo(FlexItemView.centerHorizontalKey) == 0)
        sameCenter = true;
      else if (anchor.compareTo(FlexItemView.rightOfKey) == 0)
        leftTarget = objId;
      else if (anchor.compareTo(FlexItemView.leftOfKey) == 0)
        rightTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignLeftKey) == 0)
        topTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignRightKey) == 0)
        bottomTarget = objId;
      else if (anchor.compareTo(FlexItemView.alignHorizontalCenterKey) == 0)
        centerTarget = objId;
      else if (anchor.compareTo(FlexItemView.customKey) == 0)
        fitWidth = true;
      else if (anchor.compareTo(FlexItemView.wrapContentKey) == 0)
        fitHeight = true;
      else if (anchor.compareTo(FlexItemView.percentKey) == 0)
        targetId = objId;
      altMargin = margin;
    }
  }

  public final int getMargin() {
    return DynamicActivity.instance.parseDimension(margin);
  }

  /**
   * Id is -1 and percent 0, so target anchors such as aboveKey get no target and toXml writes them
   * as customKey.
   */
  public final void setPercent(String anchor, String margin, String property) {
    applyPercent(anchor, -1, margin, 0, property);
  }

  /**
   * Writes Type, ObjectId, Margin, PercentValue and ObjectProperty. In both modes fitHeight is
   * checked first, so it wins over any other anchor that is set.
   */
  public final void toXml(Element node) {
    if (percentMode) {
      node.setAttribute("Type", new StringBuilder().append(
          fitHeight ? FlexItemView.wrapContentKey
              : fillParent ? FlexItemView.alignParentTopKey
                  : (wrapContent ? FlexItemView.alignParentBottomKey
                      : (centerParent ? FlexItemView.centerVerticalKey
                          : (percentLeftTarget != -1 ? FlexItemView.aboveKey
                              : (percentTopTarget != -1 ? FlexItemView.belowKey
                                  : (percentRightTarget != -1 ? FlexItemView.alignTopKey
                                      : (percentBottomTarget != -1 ? FlexItemView.alignBottomKey
                                          : (percentCenterTarget != -1 ? FlexItemView.alignVerticalCenterKey
                                              : (targetId != -1 ? FlexItemView.percentKey
                                                  : FlexItemView.customKey)))))))))
          .toString());
      // Parent-relative anchors resolve to the parent's page; the others look their id up among
      // the parent's children.
      FlexItemView item = null;
      if (owner.parent != null)
        if (fillParent)
          item = owner.parent.page;
        else if (wrapContent)
          item = owner.parent.page;
        else if (centerParent)
          item = owner.parent.page;
        else if (percentLeftTarget != -1)
          item = owner.parent.findChildById(percentLeftTarget);
        else if (percentTopTarget != -1)
          item = owner.parent.findChildById(percentTopTarget);
        else if (percentRightTarget != -1)
          item = owner.parent.findChildById(percentRightTarget);
        else if (percentBottomTarget != -1)
          item = owner.parent.findChildById(percentBottomTarget);
        else if (percentCenterTarget != -1)
          item = owner.parent.findChildById(percentCenterTarget);
        else if (targetId != -1)
          item = owner.parent.findChildById(targetId);
      // ObjectId is the found view's viewId, not the stored id. Without a parent, or when the id
      // is not found, "-1" is written.
      if (item != null)
        node.setAttribute("ObjectId", item.viewId + "");
      else
        node.setAttribute("ObjectId", "-1");
      // Percent mode saves margin; margin mode saves altMargin instead.
      node.setAttribute("Margin", margin + "");
    } else {
      node.setAttribute(
          "Type",
          new StringBuilder().append(
              fitHeight ? FlexItemView.wrapContentKey
                  : (sameLeft ? FlexItemView.alignParentLeftKey
                      : sameTop ? FlexItemView.alignParentRightKey
                          : sameCenter ? FlexItemView.centerHorizontalKey
                              : (leftTarget != -1 ? FlexItemView.rightOfKey
                                  : rightTarget != -1 ? FlexItemView.leftOfKey
                                      : topTarget != -1 ? FlexItemView.alignLeftKey
                                          : bottomTarget != -1 ? FlexItemView.alignRightKey
                                              : centerTarget != -1 ? FlexItemView.alignHorizontalCenterKey
                                                  : targetId != -1 ? FlexItemView.percentKey
                                                      : FlexItemView.customKey)))
              .toString());
      FlexItemView item = null;
      if (owner.parent != null)
        if (sameLeft)
          item = owner.parent.page;
        else if (sameTop)
          item = owner.parent.page;
        else if (sameCenter)
          item = owner.parent.page;
        else if (leftTarget != -1)
          item = owner.parent.findChildById(leftTarget);
        else if (rightTarget != -1)
          item = owner.parent.findChildById(rightTarget);
        else if (topTarget != -1)
          item = owner.parent.findChildById(topTarget);
        else if (bottomTarget != -1)
          item = owner.parent.findChildById(bottomTarget);
        else if (centerTarget != -1)
          item = owner.parent.findChildById(centerTarget);
        else if (targetId != -1)
          item = owner.parent.findChildById(targetId);
      if (item != null)
        node.setAttribute("ObjectId", item.viewId + "");
      else
        node.setAttribute("ObjectId", "-1");
      node.setAttribute("Margin", altMargin + "");
    }
    node.setAttribute("PercentValue", percentValue + "");
    node.setAttribute("ObjectProperty", objectProperty + "");
  }

  /**
   * Type is required, so a missing Type throws. A non-numeric ObjectId or PercentValue throws
   * NumberFormatException. A missing Margin becomes "0", and a missing PercentValue keeps the
   * current value.
   */
  public final void fromXml(Node node) {
    int recalcId = -1;
    String objectProperty = "";
    String margin = "0";
    NamedNodeMap attr = node.getAttributes();
    String anchor = attr.getNamedItem("Type").getNodeValue();
    if (attr.getNamedItem("ObjectId") != null) {
      int id = Integer.parseInt(attr.getNamedItem("ObjectId").getNodeValue());
      // Stored ids go through IdCounter itemSlot, so the translated id is kept, not the number in
      // the file.
      recalcId = IdCounter.instance.lookup(IdCounter.itemSlot, id);
    }
    if (attr.getNamedItem("ObjectProperty") != null)
      objectProperty = attr.getNamedItem("ObjectProperty").getNodeValue();
    if (attr.getNamedItem("PercentValue") != null)
      percentValue = Integer.parseInt(attr.getNamedItem("PercentValue")
          .getNodeValue());
    if (attr.getNamedItem("Margin") != null)
      margin = attr.getNamedItem("Margin").getNodeValue();
    if (percentMode)
      applyPercent(anchor, recalcId, margin, percentValue, objectProperty);
    else
      applyMargin(anchor, recalcId, margin, percentValue, objectProperty);
  }

  public final int getAltMargin() {
    return DynamicActivity.instance.parseDimension(altMargin);
  }

  /**
   * Id is -1 and percent 0, so target anchors get no target and toXml writes them as customKey.
   */
  public final void setMargin(String anchor, String margin, String property) {
    applyMargin(anchor, -1, margin, 0, property);
  }

  /**
   * Translates each set target through IdCounter itemSlot, skipping -1 so the no-target marker
   * survives.
   */
  public final void remapObjectIds() {
    if (leftTarget != -1)
      leftTarget = IdCounter.instance
          .lookup(IdCounter.itemSlot, leftTarget);
    if (rightTarget != -1)
      rightTarget = IdCounter.instance.lookup(IdCounter.itemSlot,
          rightTarget);
    if (topTarget != -1)
      topTarget = IdCounter.instance.lookup(IdCounter.itemSlot, topTarget);
    if (bottomTarget != -1)
      bottomTarget = IdCounter.instance.lookup(IdCounter.itemSlot,
          bottomTarget);
    if (centerTarget != -1)
      centerTarget = IdCounter.instance.lookup(IdCounter.itemSlot,
          centerTarget);
    if (percentTopTarget != -1)
      percentTopTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, percentTopTarget);
    if (percentLeftTarget != -1)
      percentLeftTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, percentLeftTarget);
    if (percentRightTarget != -1)
      percentRightTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, percentRightTarget);
    if (percentBottomTarget != -1)
      percentBottomTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, percentBottomTarget);
    if (percentCenterTarget != -1)
      percentCenterTarget = IdCounter.instance.lookup(
          IdCounter.itemSlot, percentCenterTarget);
    if (targetId != -1)
      targetId = IdCounter.instance
          .lookup(IdCounter.itemSlot, targetId);
  }
}
