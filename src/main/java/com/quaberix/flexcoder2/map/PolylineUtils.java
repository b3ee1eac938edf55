/*
 * Fetches and decodes route data. fetchUrl downloads a response body as text. decodePolyline cuts
 * the encoded polyline out of such text and turns it into GeoPoints held in a PathData.
 */
package com.quaberix.flexcoder2.map;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class PolylineUtils {
	
	/**
	 * Takes the text between the first points:" and the next ", and turns each doubled backslash
	 * into a single one. Text without that marker throws ArrayIndexOutOfBoundsException. Only
	 * points is filled, and coordinates stays empty.
	 */
	public static PathData decodePolyline(final String response) {
    	PathData pathData = new PathData();
        final String polyline = response.split("points:\"")[1].split("\",")[0].replace("\\\\", "\\");
        final List<GeoPoint> poly = new ArrayList<GeoPoint>();
        int index = 0, len = polyline.length();
        int lat = 0, lng = 0;
        while (index < len) {
                int b, shift = 0, result = 0;
                // Each value is a run of characters offset by 63, each carrying 5 bits, lowest
                // bits first, while bit 0x20 marks that more follow. The low bit of the result is
                // the sign, and odd results are inverted. For example, 'A' gives 2, so a delta of
                // 1, and '@' gives 1, so a delta of -1.
                do {
                    b = polyline.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                // Values are deltas added to running totals, so each point depends on all the
                // points before it.
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = polyline.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;
				          // The totals are in units of 1e-5 degrees and are scaled to
				          // microdegrees, so the text A@ gives a point at (10, -10).
				          GeoPoint p = new GeoPoint(
				          	(int) (lat / 100000.0 * 1000000),
				            (int) (lng / 100000.0 * 1000000));
				          poly.add(p);
        }
        pathData.points = (ArrayList<GeoPoint>)poly;
        return pathData;
  }
	
	/**
	 * Performs a GET request and joins the body lines with their line breaks removed. Any
	 * IOException prints its trace, and the method returns null.
	 */
	public static String fetchUrl(String url){
    	try{
    	HttpGet httpGet = new HttpGet(url);
    	HttpClient httpClient = new DefaultHttpClient();
    	HttpResponse httpResponse = httpClient.execute(httpGet);

    	HttpEntity httpEntity = httpResponse.getEntity();

    	InputStream is = httpEntity.getContent();
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is), 14096);
    	StringBuilder sb = new StringBuilder();
    	String line = "";
    	while ((line = reader.readLine()) != null) {
    		sb.append(line);
    	}
    	reader.close();
    	return sb.toString();
    	}catch(MalformedURLException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}

    	return null;
    }
}
