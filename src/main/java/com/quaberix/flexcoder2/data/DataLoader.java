/*
 * Sends GET and POST requests through HttpRequester, bound to DynamicActivity.instance, and routes
 * each reply to one of three handlers. Each handler decodes the reply text and hands it to
 * saveData. Posting uses a form body when ConfigLoader supplies parameters, and an 8-digit
 * length-prefixed raw body otherwise.
 */
package com.quaberix.flexcoder2.data;

import com.quaberix.flexcoder.net.HttpRequester;
import com.quaberix.flexcoder.net.PostFormHandler;
import com.quaberix.flexcoder.net.StreamBody;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.LoadCallback;
import com.quaberix.flexcoder2.resources.ConfigLoader;
import com.quaberix.flexcoder2.resources.ServiceClient;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class DataLoader {
		
	public static DataLoader instance=null;
	private DataLoader () { }
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static DataLoader getInstance() {
		if (instance==null) instance = new DataLoader();
		return instance;
	}
	
	/**
	 * Turns caret escapes into Turkish letters and numeric entities into typographic characters,
	 * so "^cay" becomes "çay" and "&#8230;" becomes "…", while the byte order mark entity is
	 * dropped. "^^" is replaced first, so "^^C" ends as "'C" rather than "^Ç".
	 */
	public static String decodeText(String data) {
		data = data.replace("^^", "\'");
		data = data.replace("^C", "Ç");
		data = data.replace("^O", "Ö");
		data = data.replace("^S", "Ş");
		data = data.replace("^I", "İ");
		data = data.replace("^G", "Ğ");
		data = data.replace("^U", "Ü");
		data = data.replace("^c", "ç");
		data = data.replace("^o", "ö");
		data = data.replace("^s", "ş");
		data = data.replace("^i", "ı");
		data = data.replace("^g", "ğ");
		data = data.replace("^u", "ü");
		data = data.replace("&#8211;", "\u2013");
		data = data.replace("&#8212;", "\u2014");
		data = data.replace("&#8216;", "\u2018");
		data = data.replace("&#8217;", "\u2019");
		data = data.replace("&#8218;", "\u201A");
		data = data.replace("&#8220;", "\u201C");
		data = data.replace("&#8221;", "\u201D");
		data = data.replace("&#8226;", "\u2022");
		data = data.replace("&#8230;", "\u2026");
		data = data.replace("&#8240;", "\u2030");
		data = data.replace("&#8364;", "\u20AC");
		data = data.replace("&#8482;", "\u2122");
		data = data.replace("&#65279;", "");
		return data;
	}
		
	/**
	 * A null callback is skipped, so the error goes nowhere when no callback was given.
	 */
	protected static void notifyError(Exception ex, LoadCallback callback) {
		if (callback != null) callback.onError(ex, false);
	}
	
	public static void cancelAll() {
		HttpRequester.cancelRequests(DynamicActivity.instance);		
	}

	/**
	 * Applies the decoded reply through ServiceClient.applyContent, then reports the two bytes of
	 * "Ok" as the data, so callers get an acknowledgement rather than the reply itself.
	 */
	public static void saveData(String xml, LoadCallback callback) {
		ServiceClient.applyContent(xml);
		callback.onData("Ok".getBytes());
	}
		
	public final void fetchData(String path, LoadCallback callback) {
		FetchHandler handler = new FetchHandler(this, callback);
		HttpRequester.get(DynamicActivity.instance, StringUtils.buildUrl(path), handler);
	}
	
	/**
	 * These four fields are set only by the form branch of postData and are overwritten on each
	 * such call.
	 */
	String endpoint;
	Hashtable params;
	String payload;
	LoadCallback callback;
	
	public final void postData(String url,String content, LoadCallback callback) {
		
		Hashtable configParams = ConfigLoader.instance.getParams();
		if (configParams!=null && configParams.size() > 0) {
			this.endpoint = url;
			this.payload = content;
			this.params = configParams;
			this.callback = callback;
	
			AckHandler ackHandler = new AckHandler(this, this.callback);
			PostFormHandler formHandler = new PostFormHandler(this.payload, this.params); 
			HttpRequester.post(DynamicActivity.instance, StringUtils.buildUrl(this.endpoint), formHandler, ackHandler);
		} else {

			// The raw body is the content's byte length in decimal, left-padded with zeros to 8
			// digits, followed by the bytes. For 123 bytes the prefix is "00000123". A length of
			// nine or more digits is written unpadded.
			String contentStr = "";
			byte [] contentBytes = content.getBytes();
	    
			if (contentBytes != null) {
				contentStr = Integer.toString(contentBytes.length);

				// zero-pad the length prefix to 8 digits
				while (contentStr.length() < 8) contentStr = "0" + contentStr;
			}
			
			ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
			try {
				contentStream.write(contentStr.getBytes());
				if (contentBytes != null) {
					contentStream.write(contentBytes);
				}				
			} catch(IOException e) {
				e.printStackTrace();
			}
						    
			PostHandler handler = new PostHandler(this, callback);
			HttpRequester.post(DynamicActivity.instance, StringUtils.buildUrl(url), new StreamBody(contentStream), handler);
		}
	}
		
	
}
