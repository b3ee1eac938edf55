/*
 * Holds one web service's id, name and its methods. loadMethods reads each method node's Id, Name
 * and optional ContentId, then sorts the parameter nodes of each section into the method's inputs
 * or outputs as MethodParam objects. getMethod then finds a method by id.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebService {

	private int id;
	private String name;
	private Vector methods;

	public WebService(int id, String name) {
		methods = new Vector();
		this.id = id;
		this.name = name;

	}

	public final WebServiceMethod getMethod(int methodId) {
		// Linear search that returns the first method with a matching id, or null when none
		// matches.
		for (int j = 0; j < methods.size(); j++) {
			WebServiceMethod method = (WebServiceMethod) methods
					.elementAt(j);
			if (method.getMethodId() == methodId)
				return method;
		}

		return null;
	}

	public final void loadMethods(Node node) {
		NodeList methodNodes = node.getChildNodes();
		// Every child is treated as a method element with Id and Name attributes.
		// Node.getAttributes returns null for non-element nodes, so the children must all be
		// elements.
		for (int i = 0; i < methodNodes.getLength(); i++) {
			Node methodNode = methodNodes.item(i);
			int methodId = Integer.parseInt(methodNode.getAttributes()
					.getNamedItem("Id").getNodeValue());
			String methodName = methodNode.getAttributes()
					.getNamedItem("Name").getNodeValue();
			String contentId = "";
			if (methodNode.getAttributes().getNamedItem("ContentId") != null)
				contentId = methodNode.getAttributes().getNamedItem("ContentId")
						.getNodeValue();
			WebServiceMethod method = new WebServiceMethod(id, methodId, methodName,
					contentId);
			NodeList sections = methodNode.getChildNodes();
			for (int k = 0; k < sections.getLength(); k++) {
				Node section = sections.item(k);
				String sectionName = section.getNodeName();
				NodeList params = section.getChildNodes();
				for (int l = 0; l < params.getLength(); l++) {
					MethodParam param = new MethodParam();
					param.loadFromXml(params.item(l));
					// Any section not named INPUT, whatever its name, goes to outputs.
					if (sectionName.compareTo("INPUT") == 0)
						method.inputs.add(param);
					else
						method.outputs.add(param);
				}

			}

			if (methods == null)
				methods = new Vector();
			methods.add(method);
		}

	}

	@Override
	public final String toString() {
		// Without a name, a service with id 7 shows as "WS - 7".
		return name != null ? name : "WS - " + id;
	}

}
