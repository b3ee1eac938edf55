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

	/**
	 * Replaces outputs with copies; a null source leaves an empty list.
	 */
	private void copyOutputs(Vector vector) {
		outputs = new Vector();
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				MethodParam methodparam = (MethodParam) vector.elementAt(i);
				outputs.add(new MethodParam(methodparam));
			}

		}
	}

	public final int getMethodId() {
		return methodId;
	}

	/**
	 * Deep copy: each input and output is rebuilt through the MethodParam copy constructor, so
	 * editing the copy's lists or params leaves this one unchanged.
	 */
	public final WebServiceMethod copy() {
		WebServiceMethod webservicemethod = new WebServiceMethod(serviceId,
				methodId, label, contentId);
		Vector vector = inputs;
		webservicemethod.inputs = new Vector();
		if (vector != null) {
			for (int i = 0; i < vector.size(); i++) {
				MethodParam methodparam = (MethodParam) vector.elementAt(i);
				webservicemethod.inputs.add(new MethodParam(methodparam));
			}

		}
		webservicemethod.copyOutputs(outputs);
		return webservicemethod;
	}

	@Override
	public final String toString() {
		// Without a label, shows the method id, e.g. "WSM - 3".
		return label != null ? label : (new StringBuilder()).append("WSM - ")
				.append(methodId).toString();
	}

}
