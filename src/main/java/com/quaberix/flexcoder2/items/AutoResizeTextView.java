/*
 * Shrinks the text size until the text fits the view's height, in 2-pixel steps from the original
 * size down to a floor of 15. At the floor it can cut the text and append "...". Size and text
 * changes set needsResize, and onLayout then refits, but only while enabled is true.
 * originalTextSize follows each setTextSize call and is where every fit starts, because the shrunk
 * size goes straight to the paint.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	private interface ResizeListener {
	}

	// Interface for resize notifications
	private ResizeListener resizeListener;

	public boolean enabled = false;
	public float defaultTextSize = 15f;
	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Flag for text and/or size changes to force a resize
	private boolean needsResize = false;

	// Maximum text size for this text view, 0 for none
	private float maxTextSize = 0;
	// Minimum text size for this text view
	private float minTextSize = defaultTextSize;

	// Line spacing used when measuring the text
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;

	// Whether text that still doesn't fit at the minimum size gets an ellipsis
	private boolean ellipsizeEnabled = true;

	/**
	 * Read from TextView when the view is constructed. Only setTextSize updates it, so fitting
	 * never lowers it.
	 */
	private float originalTextSize = getTextSize();

	/**
	 * Lays the text out at the given width and size to get its height. It also changes the shared
	 * paint's size as a side effect.
	 */
	private int measureTextHeight(CharSequence source, TextPaint paint,
			int targetWidth, float textSize) {
		paint.setTextSize(textSize);
		StaticLayout staticLayout = new StaticLayout(source, paint, targetWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
		return staticLayout.getHeight();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed || needsResize) {
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			
			if (this.enabled) {
				CharSequence text = getText();
				
				// Empty text, a content area with no width or height, or an original size of zero
				// skips fitting and leaves needsResize set.
				if (text != null && text.length() != 0 && heightLimit > 0 && widthLimit > 0 && this.originalTextSize != 0) {
					float targetTextSize;
					TextPaint textPaint = getPaint();
					textPaint.getTextSize();
					if (this.maxTextSize > 0) {
						targetTextSize = Math.min(this.originalTextSize, this.maxTextSize);
					} else {
						targetTextSize = this.originalTextSize;
					}
					int textHeight = measureTextHeight(text, textPaint, widthLimit, targetTextSize);

					while (textHeight > heightLimit) {
						if (targetTextSize > this.minTextSize) {
							// Example: starting from 30 with a floor of 15, the tries run 30, 28,
							// ..., 16 and then 15, stopping at the first size that fits.
							targetTextSize = Math.max(targetTextSize - 2, this.minTextSize);
							textHeight = measureTextHeight(text, textPaint, widthLimit, targetTextSize);
						} else {
							break;
						}
					}
					if (this.ellipsizeEnabled && targetTextSize == this.minTextSize && textHeight > heightLimit) {
						StaticLayout layout = new StaticLayout(text, textPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
						if (layout.getLineCount() > 0) {
							// The line at heightLimit only partly fits, so the line before it is
							// kept. If that index is below 0, nothing fits and the text is
							// cleared.
							int lastLine = layout.getLineForVertical(heightLimit) - 1;
							if (lastLine < 0) {
								setText("");}
							else {
								int start = layout.getLineStart(lastLine);
								int end = layout.getLineEnd(lastLine);
								float lineWidth = layout.getLineWidth(lastLine);
								float ellipseWidth = textPaint.measureText("...");
								// Drops characters from the end of the kept line until the line
								// plus "..." fits the width.
								while (widthLimit < lineWidth+ellipseWidth) {
									end--;
									lineWidth = textPaint.measureText(text.subSequence(start, end + 1).toString());
								}
								// setText calls onTextChanged, which sets needsResize again, so
								// the next layout refits the shortened text.
								setText(text.subSequence(0, end) + "...");
							}
						}
					}
					
					// The size is set on the paint rather than through setTextSize, so
					// originalTextSize keeps the unshrunk value.
					textPaint.setTextSize(targetTextSize);
					setLineSpacing(this.lineSpacingExtra, this.lineSpacingMultiplier);
					if (this.resizeListener != null) {
						ResizeListener listener = this.resizeListener;
					}
					this.needsResize = false;
				}
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		// Only a real change in size asks for a refit.
		if (width != oldWidth || height != oldHeight) {
			this.needsResize = true;
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		this.needsResize = true;
		// Each text change restores the original size and makes it the cap, so new text is fitted
		// from the full size again.
		if (this.originalTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
			this.maxTextSize = this.originalTextSize;
		}
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		super.setLineSpacing(add, mult);
		this.lineSpacingMultiplier = mult;
		this.lineSpacingExtra = add;
	}

	@Override
	public void setTextSize(final float size) {
		super.setTextSize(size);
		this.originalTextSize = getTextSize();
	}

	@Override
	public void setTextSize(final int unit, final float size) {
		super.setTextSize(unit, size);
		this.originalTextSize = getTextSize();
	}
}
