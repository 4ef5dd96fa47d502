/*
 * Builds Picasso load requests through one shared Picasso instance, created from the application
 * context when the class is first loaded. A null or empty URL string loads a placeholder color
 * instead. The sized variants turn a dimension resource into pixels, append it as a width query
 * parameter and set the same placeholder.
 */
package com.velnerel.rest;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DimenRes;
import android.text.TextUtils;

import com.velnerel.CricketApplication;
import com.velnerel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Pictures {
	private static final Picasso picasso = Picasso.with(CricketApplication.getContext());

	public static RequestCreator load(String url, @DimenRes int resizePx) {
		return load(Uri.parse(url), resizePx);
	}

	public static RequestCreator load(String url) {
		return TextUtils.isEmpty(url) ? picasso.load(R.color.image_placeholder)
				: picasso.load(url);
	}

	public static RequestCreator load(Uri uri, @DimenRes int resizePx) {
		Context context = CricketApplication.getContext();
		int px = context.getResources().getDimensionPixelSize(resizePx);
		// Example: a dimension of 120 px turns .../a.jpg into .../a.jpg?width=120, which is then
		// loaded through the single-argument Uri overload.
		return load(uri.buildUpon().appendQueryParameter("width", String.valueOf(px)).build())
				.placeholder(R.color.image_placeholder);
	}

	public static RequestCreator load(Uri uri) {
		return picasso.load(uri);
	}
}
