/*
 * Fetches a URL's body as text by one of two GET paths: an Apache HttpClient request built from a
 * string, or an HttpURLConnection opened from a URL. Both hand the response stream to the shared
 * readStream. Both catch exceptions, log them and return an empty string unless reading finished.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {

	/**
	 * Reads lines until end of stream and joins them with no separator, so line breaks are
	 * dropped. It closes the stream it was given.
	 */
	private static String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = "", allText = "";
		while ((line = reader.readLine()) != null) {
			allText += line;
		}
		is.close();
		return allText;
	}

	public static String fetchText(String url) {
		String text = "";
		try {
			// Building the URI for the log line also checks the URL once spaces become %20. A
			// URISyntaxException here is caught below, and no request is sent. No other characters
			// are encoded.
			Log.e("my webservice", "" + new URI(url.replace(" ", "%20")));
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();

			InputStream is = responseEntity.getContent();
			// A null content stream gives the fixed text Did not work! rather than an empty
			// string.
			if (is != null)
				text = readStream(is);
			else
				text = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}
		return text;
	}

	public static String fetchUrlText(URL url) {
		String text = "";
		try {
			Log.e("my webservice", "" + url);
			// Errors from opening or reading fall to the outer catch and give an empty result.
			// This includes the IOException that getInputStream throws for error status codes.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(false);
			con.setRequestMethod("GET");
			try {
				con.setChunkedStreamingMode(0);

				BufferedInputStream in = new BufferedInputStream(con.getInputStream());
				text = readStream(in);
			} finally {

				// Runs in finally, so the connection is released whether reading succeeded or
				// threw; a failure here is only logged.
				try {
					con.disconnect();
					Log.e("disconnect", "disconnect");
				} catch (Exception e) {
					Log.d("InputStream", e.getLocalizedMessage());
				}

			}
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}
		return text;
	}
}
