/*
 * Lets a form item record a video with the camera or pick one from the gallery, rejects files over
 * a size limit, and keeps the accepted file's local path. setListener stores the notify target and
 * starts capture through DynamicActivity, either directly or through a two-entry dialog whose
 * answer RecordChoiceCallback maps back. setVideoUri then receives the chosen Uri and fires the
 * success or error event. Settings arrive from XML or at runtime and are read back under the same
 * five XML names, and the data value is the path registered in ConfigLoader under a "[*!"-prefixed
 * key.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.quaberix.flexcoder2.action.NotifyAction;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.resources.ConfigLoader;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MediaPickerItem extends FlexItemView {

	/**
	 * Passed to DynamicActivity as the item that receives the result; RecordChoiceCallback reads
	 * it through its owner.
	 */
	MediaPickerItem self;
	/**
	 * Accepted video path; stays null until setVideoUri accepts a file or applyProperty sets
	 * dataKey.
	 */
	private String filePath = null;
	public int maxSizeKb;
	public String durationLimit;
	public Boolean useCamera;
	public String cameraLabel;
	public Boolean useGallery;
	public String galleryLabel;
	public NotifyAction listener;

	public MediaPickerItem(Context context, ItemInfo parent, int id) {
		super(context, parent, id);

		// Limit in kilobytes: setVideoUri compares the file's bytes with maxSizeKb * 1024, so
		// 102400 allows up to 104,857,600 bytes.
		maxSizeKb = 100 * 1024;
		durationLimit = "10";
		useCamera = true;
		cameraLabel = "";
		useGallery = false;
		galleryLabel = "";

		typeName = videoRecordType;

		self = this;

		setSize(DynamicActivity.instance.getScreenWidth(),
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Registers the path in ConfigLoader under the key "[*!" + path, with the path itself as the
	 * value, and returns that key, so "/v/a.mp4" gives "[*!/v/a.mp4". A null or empty path
	 * registers nothing and returns "".
	 */
	private String registerFile() {
		if (filePath != null && filePath.compareTo("") != 0) {
			ConfigLoader.instance.putParam("[*!" + filePath, filePath);
			return "[*!" + filePath;
		} else {
			return "";
		}
	}

	@Override
	public String getPropertyValue(String property) {
		String result = super.getPropertyValue(property);
		if (result != null)
			return result;

		// dataKey yields the registered key while urlKey yields the bare path; keys handled
		// neither here nor by the base class return null.
		if (property.compareTo(dataKey) == 0) {
			result = registerFile();
		} else if (property.compareTo(urlKey) == 0) {
			result = filePath;
		} else if (property.compareTo(durationLimitKey) == 0) {
			result = durationLimit;
		} else if (property.compareTo(useCameraKey) == 0) {
			result = useCamera + "";
		} else if (property.compareTo(useGalleryKey) == 0) {
			result = useGallery + "";
		} else if (property.compareTo(cameraStringKey) == 0) {
			result = cameraLabel;
		} else if (property.compareTo(galleryStringKey) == 0) {
			result = galleryLabel;
		} else
			return null;

		return result;
	}

	@Override
	public Element writePropertiesXml(Document xmlDoc, Element componentNode) {

		// Base properties are written first, and the five elements below use the names
		// applyPropertyNode reads, so a written node loads back to the same settings; filePath and
		// maxSizeKb are not written.
		componentNode = super.writePropertiesXml(xmlDoc, componentNode);

		Element durationLimitElement = xmlDoc.createElement("PROPERTY");

		durationLimitElement.setAttribute("Name", "DurationLimit");
		durationLimitElement.setAttribute("Value", durationLimit);
		componentNode.appendChild(durationLimitElement);

		Element useCameraElement = xmlDoc.createElement("PROPERTY");

		useCameraElement.setAttribute("Name", "UseCamera");
		useCameraElement.setAttribute("Value", useCamera + "");
		componentNode.appendChild(useCameraElement);

		Element useGalleryElement = xmlDoc.createElement("PROPERTY");

		useGalleryElement.setAttribute("Name", "UseGallery");
		useGalleryElement.setAttribute("Value", useGallery + "");
		componentNode.appendChild(useGalleryElement);

		Element cameraStringElement = xmlDoc.createElement("PROPERTY");

		cameraStringElement.setAttribute("Name", "CameraString");
		cameraStringElement.setAttribute("Value", cameraLabel);
		componentNode.appendChild(cameraStringElement);

		Element galleryStringElement = xmlDoc.createElement("PROPERTY");

		galleryStringElement.setAttribute("Name", "GalleryString");
		galleryStringElement.setAttribute("Value", galleryLabel);
		componentNode.appendChild(galleryStringElement);

		return componentNode;

	}

	public final void setVideoUri(Uri videoUri) {

		// A null Uri leaves filePath unchanged and fires no event.
		if (videoUri == null) {

		} else {

			File file = new File(StringUtils.resolvePath(videoUri));
			long fileSize = file.length();
			// An oversized file fires onErrorEvent, shows its size in a centered toast and leaves
			// filePath as it was.
			if (fileSize > maxSizeKb * 1024) {

				if (listener != null)
					listener.notifyEvent(EventBinding.onErrorEvent);

				// kb becomes the tenths of a megabyte: 1,572,864 bytes gives mb 1, kb 5, shown as
				// "1.5 MB".
				long mb = fileSize / (1024 * 1024);

				long kb = fileSize / 1024;

				kb %= 1024;
				kb = kb * 10 / 1024;

				String message = "Video size : " + mb + "." + kb + " MB\n\n";

				Toast toast = Toast.makeText(DynamicActivity.instance, message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else {
				// Only an accepted file updates filePath, and onSuccessEvent fires after it is
				// stored, so a listener reading dataKey sees the new path.
				filePath = StringUtils.resolvePath(videoUri);

				if (listener != null)
					listener.notifyEvent(EventBinding.onSuccessEvent);
			}
		}
	}

	public final void setListener(NotifyAction listener) {
		this.listener = listener;

		// With both sources on, the dialog lists cameraLabel first, which RecordChoiceCallback
		// treats as index 0; with neither on, the listener is stored and nothing starts.
		if (useCamera && useGallery) {
			String[] choices = { cameraLabel, galleryLabel };
			RecordChoiceCallback callback = new RecordChoiceCallback(this);
			DynamicActivity.instance.showListDialog(choices, "", callback);
		} else if (useCamera) {
			DynamicActivity.instance.captureVideo(self, durationLimit);
		} else if (useGallery) {
			DynamicActivity.instance.pickVideo(self);
		}
	}

	@Override
	public void applyPropertyNode(Node node) {

		NodeList propList = node.getChildNodes();
		// Only PROPERTY children are read, and each unrecognised property node is passed to the
		// base class on its own.
		for (int i = 0; i < propList.getLength(); i++) {

			Node propertyNode = propList.item(i);
			if (propertyNode.getNodeName().compareTo("PROPERTY") == 0) {

				String property = propertyNode.getAttributes()
						.getNamedItem("Name").getNodeValue();
				String value = propertyNode.getAttributes()
						.getNamedItem("Value").getNodeValue();

				if (property.compareTo("DurationLimit") == 0) {
					durationLimit = value;
				} else if (property.compareTo("UseCamera") == 0) {
					// Boolean.parseBoolean gives true only for "true" in any letter case, so any
					// other text turns the option off.
					useCamera = Boolean.parseBoolean(value);
				} else if (property.compareTo("UseGallery") == 0) {
					useGallery = Boolean.parseBoolean(value);
				} else if (property.compareTo("CameraString") == 0) {
					cameraLabel = value;
				} else if (property.compareTo("GalleryString") == 0) {
					galleryLabel = value;
				} else {
					super.applyPropertyNode(propertyNode);
				}
			}
		}
	}

	@Override
	public boolean applyProperty(String property, String value) {
		if (super.applyProperty(property, value))
			return true;

		// Setting dataKey stores the path directly, without setVideoUri's size check or events.
		if (property.compareTo(dataKey) == 0) {
			filePath = value;
		} else if (property.compareTo(durationLimitKey) == 0) {
			durationLimit = value;
		} else if (property.compareTo(useCameraKey) == 0) {
			useCamera = Boolean.parseBoolean(value);
		} else if (property.compareTo(useGalleryKey) == 0) {
			useGallery = Boolean.parseBoolean(value);
		} else if (property.compareTo(cameraStringKey) == 0) {
			cameraLabel = value;
		} else if (property.compareTo(galleryStringKey) == 0) {
			galleryLabel = value;
		} else
			return false;

		return true;
	}

	@Override
	public String getPropertyWithResource(String property) {
		// dataKey registers the file here as well, so both read paths return the same key.
		if (property.compareTo(dataKey) == 0)
			return registerFile();

		return super.getPropertyWithResource(property);
	}

}
