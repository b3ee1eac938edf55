/*
 * Holds one web-service method: its service and method ids, a label, a content id, and the public
 * input and output vectors of MethodParam. copy builds a new method with the same ids, label and
 * content id. Its two vectors are new and filled with new MethodParam objects made by the copy
 * constructor.
 */
package com.quaberix.flexcoder2.data;

import java.util.Vector;

public final class WebServiceMethod {
	private int serviceId;
	private int methodId;
	private String label;
	public String contentId;
	public Vector inputs;
	public Vector outputs;

	public WebServiceMethod(int serviceId, int methodId, String label, String contentId) {
		this.contentId = "";
		inputs = new Vector();
		outputs = new Vector();
		this.serviceId = serviceId;
		this.methodId = methodId;
		this.label = label;
		this.contentId = contentId;
	}

	private void copyOutputs(Vector source) {
		// Replaces outputs with a new vector of copies of the source's parameters. A null source
		// gives an empty list.
		outputs = new Vector();
		if (source != null) {
			for (int i = 0; i < source.size(); i++) {
				MethodParam param = (MethodParam) source.elementAt(i);
				outputs.add(new MethodParam(param));
			}

		}
	}

	public final int getMethodId() {
		return methodId;
	}

	public final WebServiceMethod copy() {
		WebServiceMethod copy = new WebServiceMethod(serviceId,
				methodId, label, contentId);
		// Replaces the empty vectors set up by the constructor with new vectors of parameter
		// copies.
		copy.inputs = new Vector();
		if (inputs != null) {
			for (int i = 0; i < inputs.size(); i++) {
				MethodParam param = (MethodParam) inputs.elementAt(i);
				copy.inputs.add(new MethodParam(param));
			}

		}
		copy.copyOutputs(outputs);
		return copy;
	}

	@Override
	public final String toString() {
		// Without a label, method 3 shows as "WSM - 3".
		return label != null ? label : "WSM - " + methodId;
	}

}
