/*
 * Copies the stream's bytes once, at construction, so later writes to the stream do not change the
 * body. The fixed array length lets HttpRequester send the body with a fixed Content-Length.
 */
package com.quaberix.flexcoder.net;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

/**
 * A raw request body: the bytes written to the stream (the 8-digit length, then the XML).
 */
public final class StreamBody extends ByteArrayEntity {

	public StreamBody(ByteArrayOutputStream stream) {
		super(stream.toByteArray(), ContentType.APPLICATION_OCTET_STREAM);
	}
}
