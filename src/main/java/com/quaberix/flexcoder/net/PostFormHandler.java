/*
 * Builds the whole multipart body once, in the constructor, and wraps it. HttpRequester then sends
 * it as a POST body, taking the content type and length from the built entity.
 */
package com.quaberix.flexcoder.net;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A multipart/form-data request body: the part "QUERYPARAM" holds the XML, and each entry of
 * params (key "[*!<path>", value the file's path) adds that file as a part named by the key, the
 * same text that the query's PARAM value carries.
 */
public final class PostFormHandler extends HttpEntityWrapper {

	public PostFormHandler(String payload, Hashtable params) {
		super(build(payload, params));
	}

	private static HttpEntity build(String payload, Hashtable params) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// The XML goes out as a text part with an explicit UTF-8 charset, so non-ASCII text is
		// encoded as UTF-8.
		builder.addTextBody("QUERYPARAM", payload, ContentType.create("text/xml", Consts.UTF_8));
		// Hashtable enumeration order is not fixed, so the file parts follow the XML part in no
		// set order. Every value must be a String path.
		for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			File file = new File((String) params.get(key));
			// The part's file name is the last segment of the path: for example, a path ending in
			// "a/photo.jpg" gives "photo.jpg".
			builder.addBinaryBody(key, file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
		}
		return builder.build();
	}
}
