// Stand-in for Yoga's Java binding (com.facebook.yoga): only the members this project calls,
// delegating to the real Yoga through lwjgl-yoga (org.lwjgl.util.yoga.Yoga).
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.yoga.YGMeasureFunc;

/**
 * Wraps one native node, which is never freed since callers never release nodes. The children and
 * owner are mirrored on the Java side so the same wrappers come back from getChildAt and getOwner.
 */
public class YogaNode {

  // Wrappers of the measured nodes of every calculateLayout in progress, by native pointer, so the
  // one shared native callback can find them; a measure may run another tree's layout re-entrantly.
  private static final Map<Long, YogaNode> MEASURED = new HashMap<>();

  private static final YGMeasureFunc MEASURE = YGMeasureFunc.create(
      (node, width, widthMode, height, heightMode, size) -> {
        YogaNode yogaNode = MEASURED.get(node);
        long output = yogaNode.measureFunction.measure(yogaNode, width,
            YogaMeasureMode.from(widthMode), height, YogaMeasureMode.from(heightMode));
        // Sizes reach Yoga as whole numbers here because make packs ints, while Yoga's binding
        // keeps fractional results.
        size.set(YogaMeasureOutput.getWidth(output), YogaMeasureOutput.getHeight(output));
      });

  private final long node = YGNodeNew();
  private final List<YogaNode> children = new ArrayList<>();
  private YogaNode owner;
  private YogaMeasureFunction measureFunction;
  private Object data;

  private YogaNode() {
  }

  public static YogaNode create() {
    return new YogaNode();
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  /** Null clears the function, after which the node may receive children. */
  public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    this.measureFunction = measureFunction;
    YGNodeSetMeasureFunc(node, measureFunction == null ? null : MEASURE);
  }

  public int getChildCount() {
    return children.size();
  }

  public YogaNode getChildAt(int index) {
    return children.get(index);
  }

  public YogaNode getOwner() {
    return owner;
  }

  public void addChildAt(YogaNode child, int index) {
    YGNodeInsertChild(node, child.node, index);
    children.add(index, child);
    child.owner = this;
  }

  public YogaNode removeChildAt(int index) {
    YogaNode child = children.remove(index);
    YGNodeRemoveChild(node, child.node);
    child.owner = null;
    return child;
  }

  /**
   * Every measured node of the tree is marked dirty first, so no measurement is reused from an
   * earlier call; the view behind a leaf may have changed without dirty() being called.
   */
  public void calculateLayout(float width, float height) {
    List<YogaNode> measured = new ArrayList<>();
    collectMeasured(measured);
    for (YogaNode each : measured) {
      YGNodeMarkDirty(each.node);
      MEASURED.put(each.node, each);
    }
    try {
      YGNodeCalculateLayout(node, width, height, YGDirectionLTR);
    } finally {
      for (YogaNode each : measured) {
        MEASURED.remove(each.node);
      }
    }
  }

  private void collectMeasured(List<YogaNode> measured) {
    if (measureFunction != null) {
      measured.add(this);
    }
    for (YogaNode child : children) {
      child.collectMeasured(measured);
    }
  }

  /** Native Yoga aborts when a node without a measure function is marked, so those are skipped. */
  public void dirty() {
    if (measureFunction != null) {
      YGNodeMarkDirty(node);
    }
  }

  public float getLayoutX() {
    return YGNodeLayoutGetLeft(node);
  }

  public float getLayoutY() {
    return YGNodeLayoutGetTop(node);
  }

  public float getLayoutWidth() {
    return YGNodeLayoutGetWidth(node);
  }

  public float getLayoutHeight() {
    return YGNodeLayoutGetHeight(node);
  }

  // A null container value, sent for an unknown JS string, resets the Yoga default.

  public YogaFlexDirection getFlexDirection() {
    return YogaFlexDirection.from(YGNodeStyleGetFlexDirection(node));
  }

  public void setFlexDirection(YogaFlexDirection direction) {
    YGNodeStyleSetFlexDirection(node, direction == null ? YGFlexDirectionColumn : direction.value);
  }

  public YogaWrap getWrap() {
    return YogaWrap.from(YGNodeStyleGetFlexWrap(node));
  }

  public void setWrap(YogaWrap wrap) {
    YGNodeStyleSetFlexWrap(node, wrap == null ? YGWrapNoWrap : wrap.value);
  }

  public YogaJustify getJustifyContent() {
    return YogaJustify.from(YGNodeStyleGetJustifyContent(node));
  }

  public void setJustifyContent(YogaJustify justify) {
    YGNodeStyleSetJustifyContent(node, justify == null ? YGJustifyFlexStart : justify.value);
  }

  public YogaAlign getAlignItems() {
    return YogaAlign.from(YGNodeStyleGetAlignItems(node));
  }

  public void setAlignItems(YogaAlign align) {
    YGNodeStyleSetAlignItems(node, align == null ? YGAlignStretch : align.value);
  }

  public YogaAlign getAlignContent() {
    return YogaAlign.from(YGNodeStyleGetAlignContent(node));
  }

  public void setAlignContent(YogaAlign align) {
    YGNodeStyleSetAlignContent(node, align == null ? YGAlignFlexStart : align.value);
  }

  public YogaAlign getAlignSelf() {
    return YogaAlign.from(YGNodeStyleGetAlignSelf(node));
  }

  public void setAlignSelf(YogaAlign align) {
    YGNodeStyleSetAlignSelf(node, align.value);
  }

  public YogaPositionType getPositionType() {
    return YogaPositionType.from(YGNodeStyleGetPositionType(node));
  }

  public void setPositionType(YogaPositionType positionType) {
    YGNodeStyleSetPositionType(node, positionType.value);
  }

  public float getFlexGrow() {
    return YGNodeStyleGetFlexGrow(node);
  }

  public void setFlexGrow(float flexGrow) {
    YGNodeStyleSetFlexGrow(node, flexGrow);
  }

  public float getFlexShrink() {
    return YGNodeStyleGetFlexShrink(node);
  }

  public void setFlexShrink(float flexShrink) {
    YGNodeStyleSetFlexShrink(node, flexShrink);
  }

  /** NaN means no aspect ratio. */
  public float getAspectRatio() {
    return YGNodeStyleGetAspectRatio(node);
  }

  public void setAspectRatio(float aspectRatio) {
    YGNodeStyleSetAspectRatio(node, aspectRatio);
  }

  public void setFlexBasis(float flexBasis) {
    YGNodeStyleSetFlexBasis(node, flexBasis);
  }

  public void setFlexBasisPercent(float percent) {
    YGNodeStyleSetFlexBasisPercent(node, percent);
  }

  public void setFlexBasisAuto() {
    YGNodeStyleSetFlexBasisAuto(node);
  }

  public void setMargin(YogaEdge edge, float margin) {
    YGNodeStyleSetMargin(node, edge.value, margin);
  }

  public void setMarginPercent(YogaEdge edge, float percent) {
    YGNodeStyleSetMarginPercent(node, edge.value, percent);
  }

  public void setMarginAuto(YogaEdge edge) {
    YGNodeStyleSetMarginAuto(node, edge.value);
  }

  /** NaN unsets the edge. */
  public void setPosition(YogaEdge edge, float position) {
    YGNodeStyleSetPosition(node, edge.value, position);
  }

  public void setPositionPercent(YogaEdge edge, float percent) {
    YGNodeStyleSetPositionPercent(node, edge.value, percent);
  }

  public void setWidth(float width) {
    YGNodeStyleSetWidth(node, width);
  }

  public void setWidthPercent(float percent) {
    YGNodeStyleSetWidthPercent(node, percent);
  }

  public void setWidthAuto() {
    YGNodeStyleSetWidthAuto(node);
  }

  public void setHeight(float height) {
    YGNodeStyleSetHeight(node, height);
  }

  public void setHeightPercent(float percent) {
    YGNodeStyleSetHeightPercent(node, percent);
  }

  public void setHeightAuto() {
    YGNodeStyleSetHeightAuto(node);
  }

  public void setMinWidth(float minWidth) {
    YGNodeStyleSetMinWidth(node, minWidth);
  }

  public void setMinWidthPercent(float percent) {
    YGNodeStyleSetMinWidthPercent(node, percent);
  }

  public void setMinHeight(float minHeight) {
    YGNodeStyleSetMinHeight(node, minHeight);
  }

  public void setMinHeightPercent(float percent) {
    YGNodeStyleSetMinHeightPercent(node, percent);
  }

  public void setMaxWidth(float maxWidth) {
    YGNodeStyleSetMaxWidth(node, maxWidth);
  }

  public void setMaxWidthPercent(float percent) {
    YGNodeStyleSetMaxWidthPercent(node, percent);
  }

  public void setMaxHeight(float maxHeight) {
    YGNodeStyleSetMaxHeight(node, maxHeight);
  }

  public void setMaxHeightPercent(float percent) {
    YGNodeStyleSetMaxHeightPercent(node, percent);
  }
}
