package com.quaberix.flexcoder2.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Vector;

/**
 * Draws the controller's cells over its own children, each at the position the controller gives
 * for that cell's id.
 */
public final class OverlayLayout extends RelativeLayout {
	private PagedGridView controller;
	
	public OverlayLayout(Context context, PagedGridView gridController) {
		super(context);
		this.controller = gridController;
		this.setOnLongClickListener(gridController);
		this.setOnClickListener(gridController);
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.controller!=null) {
			Vector cells = this.controller.cells;
			if (cells!=null) {
				for (int j=0; j < cells.size(); j++) {
					PageContainer cell = (PageContainer) cells.elementAt(j);
					// Cells with a negative id are skipped.
					if (cell.getId()<0) {
						continue;
					}
					// the current page is drawn from the template while it shows its secondary page
					if (cell.getId() == this.controller.currentPage && this.controller.templates != null) {
						if (this.controller.templates.showsSecondaryPage()) {
							cell = this.controller.templates;
						}
					}
					// save/restore keeps each translation local to one cell, placed at that cell's
					// slot also when the template draws it.
					canvas.save();
					Point screenPoint = this.controller.getCellPosition(((PageContainer) cells.elementAt(j)).getId());
					canvas.translate(screenPoint.x,screenPoint.y);
					cell.draw(canvas);
					canvas.restore();
				}
			}
		}
		// Asks for another redraw 100 ms after every draw, so cell changes appear without an
		// explicit invalidate.
		this.postInvalidateDelayed(100);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// The controller sees every touch before normal dispatch does. A touch a cell takes goes no
		// further, so the cell's tap and this layout's click do not both select it, and a long press
		// this layout started on a touch that hit no cell is cancelled.
		if (this.controller.dispatchTouch(ev)) {
			this.cancelLongPress();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
