/*
 * Shows a web page, a document link or, when a feature flag allows, a PDF view inside a form item.
 * setUrl is the hub: it stops loading, marks the URL as a web link or not, and posts a resize task
 * and then a load task to the UI thread. The text, background color and font size setters all end
 * by posting work through runOnUiThread. The posted tasks, the toolbar click listeners and the
 * activity download callback share the package fields currentUrl, isWebLink, webView, pdfView and
 * layout. As a ValueReceiver, setValue hands document URLs to the activity and loads other URLs in
 * the web view.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.ActivityCallback;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.resources.IdCounter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebItem extends FlexItemView implements ValueReceiver {

	public String sourceUrl;
	/**
	 * Kept as "#rrggbb"; setHexColor writes it, and getPropertyValue and getBackgroundColorString
	 * read it.
	 */
	private String backgroundColor = "#ffffff";
	/**
	 * loadedFontSize holds only the XML value, while fontSize also follows runtime changes.
	 */
	public String loadedFontSize = "0";
	public String fontSize = "0";

	RelativeLayout layout;

	BrowserWebView webView;
	PdfView pdfView;
	ActivityCallback downloadListener;
	GestureDetector gestureDetector;
	ProgressBar progressBar;

	/**
	 * Case-insensitive suffix test against twelve extensions; null is false, and so is a URL with
	 * text after the extension, such as "a.pdf?x=1".
	 */
	public static boolean isDocumentUrl(String url) {
		if (url != null) {

			System.out.println("isurl : " + url);
			url = url.toLowerCase();

			if (url.endsWith(".pdf"))
				return true;
			if (url.endsWith(".doc"))
				return true;
			if (url.endsWith(".docx"))
				return true;
			if (url.endsWith(".dot"))
				return true;
			if (url.endsWith(".pot"))
				return true;
			if (url.endsWith(".pps"))
				return true;
			if (url.endsWith(".ppt"))
				return true;
			if (url.endsWith(".xls"))
				return true;
			if (url.endsWith(".xlsx"))
				return true;
			if (url.endsWith(".rtf"))
				return true;
			if (url.endsWith(".rar"))
				return true;
			if (url.endsWith(".zip"))
				return true;
		}

		return false;
	}

	/**
	 * "img#" becomes 'img src="', and only if such a replacement happened does every "/>" in the
	 * text get a closing quote, so "<img#a.png/>" becomes "<img src=\"a.png\"/>". Both a literal
	 * backslash-n and a real newline become "<br>".
	 */
	public static String convertImageTags(String content) {

		String newContent = content.replace("img#", "img src=\"");
		if (newContent.compareTo(content) != 0)
			newContent = newContent.replace("/>", "\"/>");
		newContent = newContent.replace("\\n", "<br>");
		newContent = newContent.replace("\n", "<br>");
		return newContent;
	}

	private void setUrl(String sourceUrl) {
		stopLoading();
		currentUrl = sourceUrl;

		// Only http or www addresses that are not documents count as web links; file paths and
		// document URLs leave isWebLink false.
		if ((currentUrl.startsWith("http") || currentUrl.startsWith("www"))
				&& !isDocumentUrl(currentUrl))
			isWebLink = true;
		else
			isWebLink = false;

		// The resize task is posted before the load task, so the page loads at the design size.
		DynamicActivity.instance.runOnUiThread(new ResizeTask(this, designWidth, designHeight));
		DynamicActivity.instance.runOnUiThread(new LoadWebTask(this));
	}

	private void setHexColor(String value) {
		try {
			// Parsed as hex, zero-padded to six digits. "FF336699" gives "#336699", dropping the
			// alpha byte.
			Long integer = Long.valueOf(value, 16);
			String hx = String.format("%06x", integer);
			// An eight-digit result keeps its last six digits; an invalid hex string throws before
			// backgroundColor changes, and the catch leaves the old color.
			if (hx.length() == 8)
				hx = hx.substring(2);
			this.backgroundColor = "#" + hx;
			// Reloads the current URL so the new background shows; if no URL has been set yet,
			// setUrl throws, the catch swallows it, and the stored color stays.
			setUrl(currentUrl);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores the fontSizeKey value in fontSize, then posts ApplyColorTask.
	 */
	private void setFontSize(String value) {
		try {
			this.fontSize = value;
			applyColor();
		} catch (Exception ex) {
		}
	}

	@Override
	public String getPropertyValue(String property) {
		String result = super.getPropertyValue(property);

		if (result != null)
			return result;

		// textKey returns currentUrl, the resolved URL, not the sourceUrl template.
		if (property.compareTo(textKey) == 0) {
			result = currentUrl;
		} else if (property.compareTo(bgColorKey) == 0) {
			result = backgroundColor;
		} else if (property.compareTo(fontSizeKey) == 0) {
			// fontSizeKey reads back fontSize through parseDimension.
			result = DynamicActivity.instance.parseDimension(fontSize) + "";
		} else
			return null;

		return result;
	}

	@Override
	public void setDataContext(DataRow row) {
		// A null row is ignored, so neither the base class nor the URL is updated.
		if (row != null) {
			super.setDataContext(row);

			// sourceUrl is the template from XML, resolved again against every new row.
			setUrl(resolveBracketedText(row, sourceUrl));
		}
	}

	@Override
	public void applyPropertyNode(Node node) {

		NodeList propList = node.getChildNodes();
		for (int i = 0; i < propList.getLength(); i++) {

			Node propertyNode = propList.item(i);
			if (propertyNode.getNodeName().compareTo("PROPERTY") == 0) {

				String property = propertyNode.getAttributes()
						.getNamedItem("Name").getNodeValue();
				String value = propertyNode.getAttributes()
						.getNamedItem("Value").getNodeValue();

				if (property.compareTo(textKey) == 0) {
					setUrl(value);
					sourceUrl = value;
				} else if (property.compareTo(bgColorKey) == 0) {
					setHexColor(value);
				} else if (property.compareTo(fontSizeKey) == 0) {
					this.loadedFontSize = value;
					setFontSize(value);
				} else {
					super.applyPropertyNode(propertyNode);
				}
			}
		}
	}

	public WebItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);

		typeName = webViewType;
		setSize(80, LayoutParams.WRAP_CONTENT);

		DynamicActivity.instance.runOnUiThread(new CreateLayoutTask(this));

		downloadListener = new ActivityListener(this);
		DynamicActivity.instance.setCallback(downloadListener);
	}

	public final void showPdfView(boolean value) {

		// The PDF view shows only when featureTwoOn is set and value is true; otherwise the web
		// view shows, and a null view is skipped.
		if (AppConfig.featureTwoOn ? value : false) {
			if (pdfView != null)
				pdfView.setVisibility(View.VISIBLE);
			if (webView != null)
				webView.setVisibility(View.GONE);
		} else {

			if (pdfView != null)
				pdfView.setVisibility(View.GONE);
			if (webView != null)
				webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean applyProperty(String property, String value) {
		if (super.applyProperty(property, value))
			return true;

		// A runtime text value changes currentUrl but not sourceUrl, so the next setDataContext
		// goes back to the template.
		if (property.compareTo(textKey) == 0) {
			setUrl(value);
		} else if (property.compareTo(bgColorKey) == 0) {
			setHexColor(value);
		} else if (property.compareTo(fontSizeKey) == 0) {
			setFontSize(value);
		} else
			return false;

		return true;
	}

	/**
	 * currentUrl is the last URL passed to setUrl, and isWebLink is its classification.
	 */
	String currentUrl;
	boolean isWebLink = false;
	WebItem self = this;

	public final void setValue(String outputUrl) {
		if (outputUrl != null) {
			if (isDocumentUrl(outputUrl)) {
				outputUrl = outputUrl
						.substring(Math.max(0, outputUrl.lastIndexOf("http")));

				DynamicActivity.instance.openDocument(outputUrl);
			} else {
				showPdfView(false);
				resetWeb();
				webView.loadUrl(outputUrl);
			}
		}
	}

	public final void showDocumentLink(String doc) {

		// The link page is built only while featureTwoOn is off: a bordered link to the document,
		// cut at its last "http", with a PDF icon from the app assets and a prompt text, loaded
		// with no base URL.
		if (!AppConfig.featureTwoOn) {
			String content = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><!DOCTYPE html><html><head><style>"
					+ ".classDiv{"
					+ "margin:30 auto;"
					+ "border:2px solid #ff0000;"
					+ "padding:10px 40px;"
					+ "width:80%;"
					+ "border-radius:25px;"
					+ "-moz-border-radius:25px; /* Old Firefox */"
					+ "}"
					+ "</style></head><body>"
					+ "<a href=\""
					+ doc.substring(Math.max(0, doc.lastIndexOf("http")))
					+ "\">"
					+ "<div class=classDiv>"
					+ "<table cellpadding=10 cellspacing=10><tr><td>"
					+ "<img src='file:///android_asset/pdf.png' />" + "</td>"
					+ "<td valign=middle>" + "Bu içeriği cihazınızdaki uygun"
					+ " program ile görüntülemek için tıklayınız "
					+ "</td></tr></table>" + "</div>" + "</a>" + "</body>"
					+ "</html>";
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);

		}
	}

	@Override
	public int getDesignHeight() {
		// Returns 0 until the web view reports a positive content height.
		return webView.getContentHeight() > 0 ? webView.getContentHeight() : 0;
	}

	@Override
	public void onAction() {
		try {
			if (pdfView != null)
				pdfView.recycle();

			if (this.webView.hasCustomView())
				this.webView.hideCustomView();

			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class[]) null)
						.invoke(webView, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
		}
		super.onAction();
	}

	public final void stopLoading() {
		DynamicActivity.instance.runOnUiThread(new UpdateViewTask(this));
	}

	public final void createToolbar() {

		// Builds a toolbar layout of five image views, each with a fresh id from IdCounter. Only
		// back, forward and refresh get click listeners. The home image fills the layout, the
		// address bar spans the top at scaleY(65) high, back sits at the left, forward to the
		// right of back, and refresh at the right, all with the same top margin.
		layout = new RelativeLayout(appContext);
		layout.setId(IdCounter.instance.next(IdCounter.itemSlot));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		homeButton = new ImageView(appContext);
		addressBarImage = new ImageView(appContext);
		backButton = new ImageView(appContext);
		forwardButton = new ImageView(appContext);
		refreshButton = new ImageView(appContext);

		this.homeButton
				.setBackgroundResource(DrawableIds.homeIcon);
		this.addressBarImage
				.setBackgroundResource(DrawableIds.addressIcon);
		this.backButton
				.setBackgroundResource(DrawableIds.backIcon);
		this.forwardButton
				.setBackgroundResource(DrawableIds.forwardIcon);
		this.refreshButton
				.setBackgroundResource(DrawableIds.refreshIcon);

		// Ids must be set before forwardParams is built, since RIGHT_OF reads backButton's id.
		this.homeButton.setId(IdCounter.instance.next(IdCounter.itemSlot));
		this.addressBarImage.setId(IdCounter.instance.next(IdCounter.itemSlot));
		this.backButton.setId(IdCounter.instance.next(IdCounter.itemSlot));
		this.forwardButton.setId(IdCounter.instance.next(IdCounter.itemSlot));
		this.refreshButton.setId(IdCounter.instance.next(IdCounter.itemSlot));

		this.backButton.setOnClickListener(new BackClickListener(self));
		this.forwardButton.setOnClickListener(new ForwardClickListener(this));
		this.refreshButton.setOnClickListener(new RefreshClickListener(this));

		RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

		homeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout.LayoutParams addressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DynamicActivity.instance.scaleY(65));

		addressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		addressBarParams.setMargins(9, 9, 9, 0);

		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(DynamicActivity.instance.scaleY(66),DynamicActivity.instance.scaleY(60));

		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// The top margin is scaleY(5) / 2 + 9, the half of the small scaled gap plus the address
		// bar's own 9-pixel margin.
		backParams.setMargins(15, DynamicActivity.instance.scaleY(5) / 2 + 9, 0, 0);

		RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(DynamicActivity.instance.scaleY(66),DynamicActivity.instance.scaleY(60));

		forwardParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		forwardParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());

		forwardParams.setMargins(15, DynamicActivity.instance.scaleY(5) / 2 + 9, 0, 0);

		RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(DynamicActivity.instance.scaleY(66),DynamicActivity.instance.scaleY(60));

		refreshParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		refreshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		refreshParams.setMargins(0, DynamicActivity.instance.scaleY(5) / 2 + 9, 15, 0);

		layout.addView(homeButton, homeParams);
		layout.addView(addressBarImage, addressBarParams);
		layout.addView(backButton, backParams);
		layout.addView(forwardButton, forwardParams);
		layout.addView(refreshButton, refreshParams);

		// The whole toolbar layout is added to the item at full size.
		addView(layout, params);
	}

	public final String getBackgroundColorString() {
		return backgroundColor;
	}

	/**
	 * applyColor, resetWeb and postWebViewTask only post their task to the UI thread, so the work
	 * runs later when called from another thread.
	 */
	public final void applyColor() {
		DynamicActivity.instance.runOnUiThread(new ApplyColorTask(this));
	}

	public final void resetWeb() {
		DynamicActivity.instance.runOnUiThread(new ResetWebTask(this));
	}

	public final void postWebViewTask() {
		DynamicActivity.instance.runOnUiThread(new WebViewTask(this));
	}

	/**
	 * refreshButton has package access while the other toolbar images are private.
	 */
	ImageView refreshButton;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView homeButton;
	private ImageView addressBarImage;
}
