/*
 * Base for Retrofit callbacks that sends success and failure to overridable hooks, closing an
 * optional progress indicator first. A callback built with a ViewHelper calls its progress method
 * in the constructor. The final success and failure methods dismiss that progress and then run
 * onSuccess or onFailure. Anything those hooks throw is logged rather than passed back to
 * Retrofit. skip() hands out one shared callback that ignores both outcomes.
 */
package com.velnerel.rest;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;

import com.velnerel.etc.ViewHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class RestCallback<T> implements retrofit.Callback<T> {

	private static final Callback skipCallback = new RestCallback() {
		@Override
		public void onSuccess(Object o, Response response) {
		}

		@Override
		public void onFailure(RetrofitError error) {
		}
	};

	private ViewHelper helper = null;

	public RestCallback() {
	}

	/**
	 * Progress starts as soon as this object exists, so build it at the moment the request is
	 * issued, not ahead of time.
	 */
	public RestCallback(@NonNull ViewHelper helper, @StringRes int progressMessage) {
		this.helper = helper;
		helper.progress(progressMessage);
	}

	protected final void preSuccess() {
		if (helper != null) {
			helper.dismissProgress();
		}
	}

	protected final void preFailure() {
		if (helper != null) {
			helper.dismissProgress();
		}
	}

	/**
	 * Called after a successful response; anything thrown here is logged.
	 */
	public void onSuccess(T result, Response response) {
	}

	public void onFailure(RetrofitError error) {
	}

	@Override
	public final void success(T result, Response response) {
		try {
			preSuccess();
			onSuccess(result, response);
		} catch (Throwable throwable) {
			Log.d("Global Cricket", "Exception while handling REST onSuccess", throwable);
		}
	}

	@Override
	public final void failure(RetrofitError error) {
		// Every failure is logged at error level before the hook runs, even when a subclass leaves
		// onFailure empty.
		Log.e("Global Cricket", "HTTP Error", error);
		try {
			preFailure();
			onFailure(error);
		} catch (Throwable throwable) {
			Log.d("Global Cricket", "Exception while handling REST request failure", throwable);
		}
	}

	public final <E> E getError(RetrofitError error, Class<E> errorBodyClass) {
		return (E) error.getBodyAs(errorBodyClass);
	}

	public final int getStatusCode(RetrofitError error) {
		Response r = error.getResponse();
		// Returns 0 when no HTTP response was received, so callers can tell that case apart from a
		// real server status.
		return r != null ? r.getStatus() : 0;
	}

	public static <T> Callback<T> skip() {
		return skipCallback;
	}
}
