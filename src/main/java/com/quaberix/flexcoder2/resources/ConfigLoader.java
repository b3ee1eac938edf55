/*
 * Parses the server's XML configuration and routes each section to the registries that build
 * pages, data sources, styles, tables and web services, keeping the RESOURCES section in the file
 * store so checkForUpdate can replay it on a later start. parseXml is the entry point: it parses
 * the string, hands the root to ServiceClient, dispatches its children through parseNodes and
 * saves the raw XML when an APPLICATION element was seen. buildQueryParams works the other way,
 * serializing the expired data sources of a screen's items into a QUERYPARAM document. The latest
 * instance is published in the static instance field.
 */
package com.quaberix.flexcoder2.resources;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ConfigLoader {
	public static ConfigLoader instance;
	/**
	 * Set by parseNodes when a top-level APPLICATION element is seen; parseXml saves the XML only
	 * when it is true.
	 */
	boolean applicationFound = false;
	/**
	 * Set only by checkForUpdate, from loadStoredResources; while false, parseNodes loads any
	 * RESOURCES element it meets.
	 */
	boolean resourcesLoaded = false;

	/**
	 * Cleared at the start of every buildQueryParams call, so values added through putParam before
	 * that call are dropped.
	 */
	private Hashtable params = new Hashtable();

	public ConfigLoader() {
		instance = this;
	}

	/**
	 * Turns off external general and parameter entities and external DTD loading, and turns on
	 * secure processing; a feature the parser does not support is skipped and the builder is still
	 * returned.
	 */
	private static DocumentBuilder newParser(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		String[] disabled = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (int i = 0; i < disabled.length; i++) {
			try {
				factory.setFeature(disabled[i], false);
			} catch (ParserConfigurationException e) {
			}
		}
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
		}
		return factory.newDocumentBuilder();
	}

	private static void saveResourceFile(String xml) {
		try {
			FileStore.instance.writeObjectFile("resourceFile", xml);
		} catch (Exception e) {
		}
	}

	/**
	 * Dispatches top-level elements by name. When fromServer is true, APPLICATION's children
	 * are not parsed and only applicationFound is set. Any exception stops the loop, skips
	 * finishLoading and shows an error dialog.
	 */
	private void parseNodes(NodeList nodeList, boolean fromServer) {

		try {
			applicationFound = false;
			// Only direct children of the root are examined; unknown names are ignored, and PAGES,
			// WEBSERVICES, DATASOURCES, CSSLIST and TABLES may appear either at top level or
			// inside APPLICATION.
			for (int i = 0, s = nodeList.getLength(); i < s; i++) {
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();

				if (nodeName.compareTo("APPLICATION") == 0) {

					if (!fromServer)
						try {
							NodeList appNodes = node.getChildNodes();

							for (int j = 0, n = appNodes.getLength(); j < n; j++) {
								Node child = appNodes.item(j);
								String childName = child.getNodeName();

								if (childName.compareTo("SYSTEM") == 0) {
									ServiceClient.instance.readServiceInfo(child);

								} else if (childName.compareTo("PAGES") == 0) {
									DynamicActivity.instance.screenManager
											.loadFromNode(child);

								} else if (childName.compareTo("DATASOURCES") == 0) {
									DataSourceRegistry.instance.loadFromNode(child);

								} else if (childName.compareTo("CSSLIST") == 0) {
									StyleRegistry.instance.loadFromNode(child);

								} else if (childName.compareTo("TABLES") == 0) {
									TableParser.instance.parseNode(child);

								} else if (childName.compareTo("WEBSERVICES") == 0) {
									WebServiceParser.instance.parseNode(child);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					applicationFound = true;

				} else if (nodeName.compareTo("PAGES") == 0) {

					DynamicActivity.instance.screenManager.loadFromNode(node);

				} else if (nodeName.compareTo("WEBSERVICES") == 0) {

					WebServiceParser.instance.parseNode(node);

				} else if (nodeName.compareTo("RESOURCES") == 0) {
					// RESOURCES loads on the first pass, and again whenever fromServer is
					// true. Each load rewrites "resourceFile" so loadStoredResources can restore
					// it.
					if (!resourcesLoaded) {
						DynamicActivity.instance.listStore.loadFromNode(node);
						saveResourceFile(serializeResources());

					} else if (fromServer) {
						DynamicActivity.instance.listStore.loadFromNode(node);
						saveResourceFile(serializeResources());
					}

				} else if (nodeName.compareTo("DATASOURCES") == 0) {
					DataSourceRegistry.instance.loadFromNode(node);
				} else if (nodeName.compareTo("CSSLIST") == 0) {

					StyleRegistry.instance.loadFromNode(node);

				} else if (nodeName.compareTo("TABLES") == 0) {

					TableParser.instance.parseNode(node);

				} else if (nodeName.compareTo("MESSAGE") == 0) {

					// MESSAGE must carry both HEADER and TEXT attributes; a missing one throws and
					// ends parsing through the error dialog below.
					String header = node.getAttributes()
							.getNamedItem("HEADER").getNodeValue();

					String msg = node.getAttributes().getNamedItem("TEXT")
							.getNodeValue();

					DynamicActivity.instance.showMessageAsync(header, msg);
				}

			}

			// Reached only when every top-level node was handled without an exception.
			DynamicActivity.instance.screenManager.finishLoading();

		} catch (Exception e) {

			DynamicActivity.instance.showMessageAsync("Hata",
					"Ayr\u0131\u015ft\u0131r\u0131lamayan veri kayna\u011f\u0131.\n\n " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Returns false only when no resource file is stored or reading it throws; a failure to parse
	 * or load the stored XML is swallowed and still yields true. The root also goes to
	 * ServiceClient, as in parseXml.
	 */
	private static boolean loadStoredResources() {

		NodeList nodeList = null;

		// Load stored resources
		try {
			String xmlStr = (String) FileStore.instance
					.readObjectFile("resourceFile");

			if (xmlStr == null)
				return false;

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			try {
				ByteArrayInputStream is = new ByteArrayInputStream(
						xmlStr.getBytes("UTF-8"));
				DocumentBuilder builder = newParser(factory);
				Document doc = builder.parse(is);

				Node node = doc.getChildNodes().item(0);
				ServiceClient.instance.readServiceInfo(node);
				nodeList = node.getChildNodes();

			} catch (Throwable t) {
				t.printStackTrace();
			}

			// Parse resources
			try {
				for (int i = 0, s = nodeList.getLength(); i < s; i++) {
					Node node = nodeList.item(i);
					if (node.getNodeName().compareTo("RESOURCES") == 0) {
						DynamicActivity.instance.listStore.loadFromNode(node);
					}
				}
			} catch (Exception e) {

			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Rebuilds a FLEXCODER document holding only what listStore writes back, for saveResourceFile;
	 * returns null if building or transforming fails.
	 */
	private static String serializeResources() {

		String xmlStr = null;

		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.newDocument();
			// Create root node

			Element rootElement = doc.createElement("FLEXCODER");
			doc.appendChild(rootElement);

			DynamicActivity.instance.listStore.appendToXml(doc, rootElement);

			// serialize the document into a string
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();

			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			transformer.transform(source, result);
			xmlStr = sw.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlStr;
	}

	/**
	 * Returns null when no item's data source needs sending and an empty string when anything
	 * throws, for example an element of itemValues that is not an ActionValue. A data source is
	 * sent when it is expired, or always when forced is true.
	 */
	public final String buildQueryParams(Vector itemValues, boolean forced) {
		String result = "";
		try {

			boolean anyExists = false;
			if (params == null)
				params = new Hashtable();
			
			params.clear();

			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.newDocument();
			// Create root node

			Element rootElement = doc.createElement("QUERYPARAM");
			rootElement.setAttribute("EventId", "11");
			rootElement.setAttribute("ActionId", "111");

			doc.appendChild(rootElement);

			if (itemValues != null)
				for (int i = 0; i < itemValues.size(); i++) {
					FlexItemView item = ((ActionValue) itemValues
							.elementAt(i)).getView();

					if (item != null)
						if (item.loadDataSource() != null
								&& (item.loadDataSource().isExpired() || forced)) {
							item.loadDataSource()
									.appendXml(doc, rootElement);
							anyExists = true;
						}

				}

			if (anyExists) {
				// serialize the document into a string

				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				DOMSource source = new DOMSource(doc);
				StringWriter sw = new StringWriter();
				StreamResult streamResult = new StreamResult(sw);

				transformer.transform(source, streamResult);
				result = sw.toString();

			} else {
				result = null;
			}
		} catch (Exception e) {
		}

		return result;
	}

	public final void putParam(String key, String value) {
		if (this.params == null) {
			this.params = new Hashtable();
		}
		this.params.put(key, value);

	}

	public final void parseXml(String xmlStr, boolean saveEnabled) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		NodeList nodeList = null;

		try {
			ByteArrayInputStream is = new ByteArrayInputStream(
					xmlStr.getBytes("UTF-8"));
			DocumentBuilder builder = newParser(factory);
			Document doc = builder.parse(is);

			// If parsing fails, nodeList stays null and parseNodes reports the failure through its
			// error dialog.
			Node node = doc.getChildNodes().item(0);
			ServiceClient.instance.readServiceInfo(node);

			nodeList = node.getChildNodes();

		} catch (Throwable t) {
			t.printStackTrace();
		}

		// saveEnabled is passed as fromServer, so a saving parse skips APPLICATION's
		// children.
		parseNodes(nodeList, saveEnabled);

		if (applicationFound && saveEnabled) {
			try {
				FileStore.instance.writeObjectFile("xmlFile", xmlStr);
			} catch (Exception xx) {
			}
		}
	}

	/**
	 * Returns true only after replaying a stored configuration. The asset system.dat and the
	 * stored version are read as floats; stored data is used only when the asset value is lower,
	 * so asset 1.2 with stored 1.5 replays while equal values do not. A missing stored version
	 * makes parseFloat throw and returns false.
	 */
	public final boolean checkForUpdate() {

		try {

			InputStream is = DynamicActivity.instance.getAssets().open(
					DynamicActivity.layoutFolder + "resources"
							+ DynamicActivity.deviceType + "/system.dat");

			String system = "";

			if (is != null) {
				// The buffer is sized by available() and filled by one read call; the bytes are
				// decoded with the platform default charset.
				byte[] buffer = new byte[is.available()];

				is.read(buffer);

				system = new String(buffer);
				is.close();
			}

			String versionStored = (String) FileStore.instance
					.readObjectFile("version");
			float systemFloat = Float.parseFloat(system);
			float versionFloat = Float.parseFloat(versionStored);

			if (!(systemFloat >= versionFloat)) {

				resourcesLoaded = loadStoredResources();

				String xmlStr = (String) FileStore.instance
						.readObjectFile("xmlFile");

				if (xmlStr != null) {
					// false keeps APPLICATION's children parsed and stops parseXml from saving the
					// XML again.
					parseXml(xmlStr, false);

					return true;
				}

			}

		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns the live table, not a copy.
	 */
	public final Hashtable getParams() {
		return params;
	}

}
