/*
 * Describes one parameter of a web-service method. The parameter is stored as a four-slot Vector
 * of name, type, ActionValue value and Boolean checked, beside private fields for id, name, type,
 * value and checked. The public getter getName and the private getters read the vector slots. Of
 * the fields, only paramId is read back, by toXml. loadFromXml builds the parameter from a node's
 * attributes and its value data. toXml writes a PARAM element with Id, Name and Type attributes,
 * and the value as a CDATA section. The copy constructor builds a new parameter from another one.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder2.items.ActionValue;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MethodParam extends Vector {

	private boolean checked;
	private int paramId;
	private String paramName;
	private String paramType;
	private String value;

	private void setValues(int id, String name, String type,
			String value, boolean checked) {
		paramId = id;
		paramName = name;
		paramType = type;
		this.value = value;
		this.checked = checked;
		removeAllElements();
		add(name);
		add(type);
		add(new ActionValue(value));
		add(Boolean.valueOf(checked));
	}

	public MethodParam() {
		setValues(-1, "", "", "", false);
	}

	public MethodParam(MethodParam source) {
		// The value starts empty and is then replaced by a new ActionValue built from the source's
		// value. The checked flag is read straight from the source's slot 3.
		setValues(source.paramId, source.getName(), source.getType(),
				"", ((Boolean) source.get(3)).booleanValue());
		if (source.getValueData() != null)
			setValueData(new ActionValue(source.getValueData()));
	}

	private String getType() {
		return (String) get(1);
	}

	private ActionValue getValueData() {
		Object obj = get(2);
		// Slot 2 can hold a plain String. It is then wrapped in a new ActionValue each time, and
		// changes to that wrapper are not stored back.
		if (obj instanceof String)
			return new ActionValue((String) obj);
		else
			return (ActionValue) get(2);
	}

	public final String getName() {
		return (String) get(0);
	}

	public final Element toXml(Document document, Element element) {
		Element paramElement = document.createElement("PARAM");
		paramElement.setAttribute("Id", "" + paramId);
		paramElement.setAttribute("Name", getName());
		paramElement.setAttribute("Type", getType());

		// If getting or writing the value throws, the exception is dropped and the element is
		// still appended, with no CDATA section.
		try {
			paramElement.appendChild(document.createCDATASection(getValueData()
					.getValue()));
		} catch (Exception e) {

		}
		element.appendChild(paramElement);
		return paramElement;
	}

	public final void setValueData(ActionValue valueData) {
		// Removing and then inserting keeps the value at index 2. This needs at least three slots,
		// which setValues always creates.
		remove(2);
		add(2, valueData);
	}

	public final void loadFromXml(Node node) {
		// The Id attribute is required. If it is missing or not a number, this line throws.
		paramId = Integer.parseInt(node.getAttributes().getNamedItem("Id")
				.getNodeValue());
		String name;
		String value;
		String type;
		if (node.getAttributes().getNamedItem("Name") != null)
			name = node.getAttributes().getNamedItem("Name").getNodeValue();
		else
			name = "";
		if (node.getAttributes().getNamedItem("Value") != null)
			value = node.getAttributes().getNamedItem("Value").getNodeValue();
		else
			value = "";
		if (node.getAttributes().getNamedItem("Type") != null)
			type = node.getAttributes().getNamedItem("Type").getNodeValue();
		else
			type = "";
		// Name, Type and Value fall back to "" when absent, and checked is reset to false. The
		// value data read next then replaces the Value attribute's text in slot 2.
		setValues(paramId, name, type, value, false);
		// The value may also name an item's property (ItemId, Property), read when a query is built.
		ActionValue valueData = new ActionValue();
		valueData.loadFromXml(node);
		setValueData(valueData);
	}

	public final void markChecked() {
		// Replaces slot 3 so that getters reading it see Boolean.TRUE.
		remove(3);
		add(3, Boolean.TRUE);
	}

}
