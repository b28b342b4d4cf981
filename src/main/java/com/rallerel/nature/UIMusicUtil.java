/*
 * Two helpers. One downloads a URL's body over HTTP into a byte array. The other returns a mutable
 * ARGB_8888 copy of a bitmap, with an optional number badge drawn on it.
 */
package com.rallerel.nature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UIMusicUtil {

	/**
	 * The body of an http GET of url; throws when the request fails.
	 */
	public static byte[] getImage(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 5 seconds and each read up to 10 seconds before a timeout
		// exception ends the call.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 is thrown as an IOException naming the code and URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// The connection is disconnected on every path, success or failure.
			conn.disconnect();
		}
	}

	/**
	 * A copy of icon with number drawn on a red badge in its top right corner (no badge when
	 * isShowNum is false).
	 */
	public static Bitmap generatorNumIcon(Context context, Bitmap icon, boolean isShowNum, String number) {
		// The original icon stays untouched; the copy is returned even when no badge is drawn.
		Bitmap numIcon = icon.copy(Bitmap.Config.ARGB_8888, true);
		if (!isShowNum) {
			return numIcon;
		}
		Canvas canvas = new Canvas(numIcon);
		// The radius is a fifth of the width. For example, a 100-pixel-wide icon gets a badge of
		// radius 20 centered at (80, 20), touching the top and right edges, with text 1.2 times
		// the radius, 24 pixels here.
		float radius = numIcon.getWidth() / 5f;
		float cx = numIcon.getWidth() - radius;
		float cy = radius;
		Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
		badge.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, badge);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextSize(radius * 1.2f);
		text.setTextAlign(Paint.Align.CENTER);
		// ascent is negative and descent positive, so subtracting half their sum moves the
		// baseline down by half the text height, centering the number on cy.
		canvas.drawText(number, cx, cy - (text.descent() + text.ascent()) / 2, text);
		return numIcon;
	}
}
