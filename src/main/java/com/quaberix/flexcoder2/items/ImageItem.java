/*
 * Shows one picture item on a dynamic screen, described by an ImageSource that can be a URL, a
 * cached bitmap or a color resource, with a second ImageSource kept for errors. Settings arrive as
 * PROPERTY XML nodes or key/value pairs and are written back the same way. Initialization, the
 * resource setting, a data-row binding and a width change can each end in loadImage. loadImage
 * picks its path by the source's input type and hands view changes to UI-thread tasks. The
 * ImageListener callbacks onLoadStart and onLoadComplete add and remove a progress overlay the
 * same way, while cell listeners and load callbacks are passed on to the inner ItemView.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.ImageListener;
import com.quaberix.flexcoder2.callbacks.ImageLoadCallback;
import com.quaberix.flexcoder2.resources.Refreshable;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.gallery.LoadingView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ImageItem extends FlexItemView implements ImageListener, Refreshable, CellListenerItem {

	/**
	 * Gravity constant, stored as text through DynamicActivity.formatGravity and read back through
	 * parseGravity with the vertical flag set.
	 */
	public int verticalAlignment;
	int horizontalAlignment;
	/**
	 * Written to XML only when true; turning it on through applyPropertyNode switches the inner
	 * view to FIT_XY.
	 */
	public Boolean stretchToFit;
	public Boolean showProgress;
	public Boolean autoScale;
	/**
	 * Percent that getDesignWidth and getDesignHeight apply to the bitmap; loadImage sets it for
	 * cached bitmaps and leaves 0 when the bitmap fails to load, which the design size treats as
	 * double size.
	 */
	public int scalePercent; 
	ItemView imageView;
	public ImageSource source;
	public ImageSource errorSource;
	LoadingView progressView;
	ImageItem self;
	/**
	 * Last bitmap loaded from a cache source; while it is null, design width and height fall back
	 * to 20.
	 */
	public Bitmap bitmap;

	/**
	 * Starts as a full-screen-width, 150-high item with both alignments centered, all flags off,
	 * scale 100 and both sources at cache id -1; the inner ItemView fills the item and is centered
	 * in it.
	 */
	public ImageItem(Context ctx, ItemInfo parent, int id) {
		super(ctx, parent, id);
		verticalAlignment = Gravity.CENTER_VERTICAL;
		horizontalAlignment = Gravity.CENTER_HORIZONTAL;
		stretchToFit = false;
		showProgress = false;
		autoScale = false;
		scalePercent = 100;
		this.typeName = pictureType;
		self = this;

		source = new ImageSource(-1);
		errorSource = new ImageSource(-1);

		this.setSize(DynamicActivity.instance.getScreenWidth(), 150);
		imageView = new ItemView(ctx);
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(imageView, ivParams);

	}

	/**
	 * The parent's answer wins; only when it has none for resourceKey is the serialized source
	 * returned, so other keys pass through unchanged.
	 */
	public final String getPropertyValue(String key) {

		String r = super.getPropertyValue(key);

		if (r == null && key.compareTo(resourceKey) == 0) {
			if (source != null) {
				r = source.serialize();
			}
		}

		return r;

	}

	/**
	 * ResourceId is always written, holding the cache id with the source's own XML inside;
	 * ErrorResourceId is written only when the error source has a cache id other than -1, and the
	 * three flags only when true, so a false flag is simply absent and reading keeps the default.
	 */
	public final Element writePropertiesXml(Document doc, Element parent) {

		Element e = super.writePropertiesXml(doc, parent);

		Element rId = doc.createElement("PROPERTY");
		rId.setAttribute("Name", "ResourceId");
		rId.setAttribute("Value", source.cacheId + "");

		source.toXml(rId);
		e.appendChild(rId);

		Element vAlign = doc.createElement("PROPERTY");
		vAlign.setAttribute("Name", "VerticalAlignment");
		vAlign.setAttribute("Value", DynamicActivity.formatGravity(
		        verticalAlignment, true));
		e.appendChild(vAlign);

		Element hAlign = doc.createElement("PROPERTY");
		hAlign.setAttribute("Name", "HorizontalAlignment");
		hAlign.setAttribute("Value", DynamicActivity.formatGravity(
		        horizontalAlignment, false));
		e.appendChild(hAlign);

		if (errorSource != null && errorSource.cacheId != -1) {
			Element errId = doc.createElement("PROPERTY");
			errId.setAttribute("Name", "ErrorResourceId");
			errId.setAttribute("Value",
			        (errorSource != null ? errorSource.cacheId : -1)
			                + "");

			if (errorSource != null) {
				errorSource.toXml(errId);
			}

			e.appendChild(errId);
		}

		if (stretchToFit == true) {
			Element autoFit = doc.createElement("PROPERTY");
			autoFit.setAttribute("Name", autoFitKey);
			autoFit.setAttribute("Value", stretchToFit + "");
			e.appendChild(autoFit);
		}

		if (autoScale == true) {
			Element autoScaling = doc.createElement("PROPERTY");
			autoScaling.setAttribute("Name", zoomingEnableKey);
			autoScaling.setAttribute("Value", autoScale + "");
			e.appendChild(autoScaling);
		}

		// showProgress is stored under indicatorEnableKey and decides whether ProgressOverlayTask
		// shows a loading view.
		if (showProgress == true) {
			Element showProgressIndicator = doc.createElement("PROPERTY");
			showProgressIndicator.setAttribute("Name", indicatorEnableKey);
			showProgressIndicator.setAttribute("Value", showProgress + "");
			e.appendChild(showProgressIndicator);
		}

		return e;
	}

	/**
	 * Click handling is turned on only when the touch event has actions; any exception there is
	 * swallowed so that loadImage still runs.
	 */
	public final void initialize() {
		super.initialize();
		try {
			if (this.getOrCreateEvent(EventBinding.onTouchEvent).actions.size() > 0) {
				this.enableClick();
			}

		} catch (Exception e) {

		}
		loadImage();
	}

	// A grid cell's image reports its zoom and pan to the grid.
	public final void setCellListener(CellListener cellListener) {
		imageView.cellListener = cellListener;
	}

	public final void setImageLoadCallback(ImageLoadCallback callback) {
		imageView.setImageLoadCallback(callback);
	}

	/**
	 * When the source has a non-empty URL, its bracketed text is resolved against the row;
	 * otherwise the current serialized source is reused. Non-empty text not starting with "http"
	 * or "www" is parsed as a serialized source; anything else becomes the URL, and only text
	 * starting with "http" or "www" also switches the type to TYPE_URL, so an empty result clears
	 * the URL but keeps the type.
	 */
	public final void setDataContext(DataRow row) {

		super.setDataContext(row);
		String cont = null;
		String id = source.getSourceUrl();
		String serialized = source.serialize();
		if (id != null && id.compareTo("") != 0) {
			serialized = resolveBracketedText(row, source.getSourceUrl());
		}
		cont = serialized;

		if (cont != null) {
			if (cont.compareTo("") != 0 && !cont.startsWith("http")
			        && !cont.startsWith("www")) {

				source.parseSource(cont);
			}
			else {
				source.setUrl(cont);
				if (cont.startsWith("http") || cont.startsWith("www")) {
					source.setInputType(ImageSource.TYPE_URL);
				}
			}

		}
		imageView.reset();
		loadImage();

		Log.e("createTreeGroup", "loadResourceImage : " + source.serialize());

		try {
			if (this.getOrCreateEvent(EventBinding.onTouchEvent).actions.size() > 0) {
				this.enableClick();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Walks the direct PROPERTY children, each needing Name and Value attributes. For ResourceId a
	 * cache id other than -1 is set and loaded before fromXml reads the rest of the node, and
	 * updateLayout then reloads again if the width changed. Names not handled here go to the
	 * parent one node at a time.
	 */
	public final void applyPropertyNode(Node node) {

		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node currentNode = list.item(i);
			if (currentNode.getNodeName().compareTo("PROPERTY") == 0) {
				String name = (currentNode.getAttributes()).getNamedItem("Name").getNodeValue();
				String value = (currentNode.getAttributes()).getNamedItem("Value").getNodeValue();

				if (name.compareTo("ResourceId") == 0) {
					// Integer.parseInt throws NumberFormatException on a non-numeric value, which
					// ends the whole loop.
					int imgId = Integer.parseInt(value);

					if (imgId != -1) {
						source.setCacheId(imgId);
						loadImage();
					}
					source.fromXml(currentNode);

					updateLayout();
				}
				else if (name.compareTo("ErrorResourceId") == 0) {
					int imgId = Integer.parseInt(value);
					if (imgId != -1) {
						errorSource.setCacheId(imgId);
					}
					errorSource.fromXml(currentNode);
				}
				else if (name.compareTo("VerticalAlignment") == 0) {
					verticalAlignment = DynamicActivity.parseGravity(value, true);
				}
				else if (name.compareTo("HorizontalAlignment") == 0) {
					horizontalAlignment = DynamicActivity.parseGravity(value, false);
				}
				else if (name.compareTo(autoFitKey) == 0) {
					boolean x = Boolean.parseBoolean(value);
					// Each flag acts only on a change; turning stretch on sets FIT_XY, and turning
					// autoScale on marks the inner view for auto scaling.
					if (stretchToFit != x) {
						stretchToFit = x;
						if (x)
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				else if (name.compareTo(indicatorEnableKey) == 0) {
					boolean x = Boolean.parseBoolean(value);
					if (showProgress != x) {
						showProgress = x;
					}
				}
				else if (name.compareTo(zoomingEnableKey) == 0) {
					boolean x = Boolean.parseBoolean(value);
					if (autoScale != x) {
						autoScale = x;
						if (x && imageView != null)
							imageView.autoScaling = true;
					}
				}
				else {
					super.applyPropertyNode(currentNode);
				}
			}
		}
	}

	/**
	 * Keys the parent applies count as applied; of the rest only resourceKey is handled, by
	 * parsing the source, loading it and updating the layout, and any other key returns false.
	 */
	public final boolean applyProperty(String key, String value) {

		if (!super.applyProperty(key, value)) {
			if (key.compareTo(resourceKey) == 0) {
				source.parseSource(value);
				loadImage();
				updateLayout();
				return true;
			}

			else {
				return false;
			}

		}

		else {
			// a property already handled by the parent is reported as applied
			return true;
		}
	}

	private void enableClick() {
		OnClickListener listener = new ItemClickForwarder(this);
		this.setOnClickListener(listener);
	}

	/**
	 * The removal is posted to the UI thread, so load callbacks arriving on any thread can call
	 * this.
	 */
	private void hideProgress() {
		DynamicActivity.instance.runOnUiThread(new RemoveViewTask(this));

	}

	public final void onRecycle() {
		hideProgress();

		if (imageView != null) {
			imageView.release();
		}
	}

	public final void onLoadComplete() {
		hideProgress();
	}

	/**
	 * For resourceKey with a source, the source's cached name is returned directly and the parent
	 * is not asked.
	 */
	public final String getPropertyWithResource(String key) {

		if (key.compareTo(resourceKey) == 0) {
			if (source != null) {
				return source.getCachedName();

			}
		}
		return super.getPropertyWithResource(key);
	}

	/**
	 * Scaled bitmap width with integer division: 200 px at 50 gives 100, 199 px at 50 gives 99,
	 * and scalePercent 0 gives 400; with no bitmap the width is 20.
	 */
	public final int getDesignWidth() {

		if (this.bitmap != null) {
			if (this.scalePercent == 0) {
				return this.bitmap.getWidth() * 2;
			}

			else {
				return (this.bitmap.getWidth() * this.scalePercent) / 100;
			}
		}

		return 20;
	}

	/**
	 * Same rule as the width, applied to the bitmap height.
	 */
	public final int getDesignHeight() {

		if (this.bitmap != null) {

			if (this.scalePercent == 0) {
				return this.bitmap.getHeight() * 2;
			}

			else {
				return (this.bitmap.getHeight() * this.scalePercent) / 100;
			}
		}

		return 20;

	}

	/**
	 * URL sources are handed to ApplyLayoutTask on the UI thread; cache sources load the bitmap
	 * here and then post a resize or a clear; a resource source is a color string painted as the
	 * background; any other type does nothing.
	 */
	public final void loadImage() {

		if (source.getInputType() == ImageSource.TYPE_URL) {
			DynamicActivity.instance.runOnUiThread(new ApplyLayoutTask(this));
		}
		else if (source.getInputType() == ImageSource.TYPE_CACHE) {

			int w;
			int h;
			// Reset first so that a missing bitmap leaves scale 0 rather than the previous
			// percent.
			scalePercent = 0;
			bitmap = source.loadBitmap(this);

			if (bitmap != null) {
				// scale so that the bitmap fits both the item's width and height
				w = bitmap.getWidth();
				h = bitmap.getHeight();
				// The smaller of the width and height percentages wins: a 300×150 item with a
				// 600×200 bitmap gives 50 and 75, so 50.
				scalePercent = (this.computeWidth() * 100) / w;
				h = (this.computeHeight() * 100) / h;
				scalePercent = scalePercent < h ? scalePercent : h;

				w = bitmap.getWidth();
				h = bitmap.getHeight();
				scalePercent = (this.computeWidth() * 100) / w;
				h = (this.computeHeight() * 100) / h;

				scalePercent = scalePercent < h ? scalePercent : h;

				DynamicActivity.instance.runOnUiThread(new ResizeImageTask(this));

			}
			else {
				DynamicActivity.instance.runOnUiThread(new ClearImageTask(this));
			}
		}

		else if (source.getInputType() == ImageSource.TYPE_RESOURCE) {
			// Color.parseColor throws IllegalArgumentException for text it cannot read.
			imageView.setBackgroundColor(Color.parseColor(source.url));
		}

	}

	public final void refresh() {
		DynamicActivity.instance.runOnUiThread(new RefreshTask(this));

	}

	/**
	 * The old design width is captured before the parent recomputes the layout; the image reloads
	 * only when the computed width differs from it, so a height-only change keeps the current
	 * image.
	 */
	public final void updateLayout() {
		int w = this.designWidth;

		super.updateLayout();
		if (w != this.computeWidth()) {
			loadImage();
		}
	}

	/**
	 * Posts the overlay task, which shows the overlay only when showProgress is set.
	 */
	public final void onLoadStart() {
		DynamicActivity.instance.runOnUiThread(new ProgressOverlayTask(this));
	}

}
