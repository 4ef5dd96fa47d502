/*
 * A FixedAspectRatioLayout holding a full-size WebView that plays video embeds. setVideo stores
 * the video, sets the layout's aspect ratio from it and loads its embed URL. When a page finishes
 * loading with autoplay on, a script is run that starts playback. For YouTube the script clicks
 * the player's large play button; for other services it plays the first video element. reset
 * clears the video and loads a blank page. The page-finished check skips both the blank URL and a
 * null video, so reset never triggers the autoplay script.
 */
package com.velnerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velnerel.etc.VideoFactory;

/**
 * A {@link WebView} replacement which wraps content in a {@link FixedAspectRatioLayout} and
 * automatically fits to the video's aspect ratio.
 */
public class VideoWebView extends FixedAspectRatioLayout
{
	/**
	 * Starts the first video element in the loaded page.
	 */
	private static final String AUTOPLAY_SCRIPT =
		"javascript:document.getElementsByTagName(\"video\")[0].play();";
	/**
	 * Clicks the first element with YouTube's large-play-button class.
	 */
	private static final String AUTOPLAY_SCRIPT_YOUTUBE =
		"javascript:document.getElementsByClassName(\"ytp-large-play-button\")[0].click()";
	private static final String EMPTY_PAGE_URL = "about:blank";

	private boolean autoPlay = true;
	private WebView webView;
	private VideoFactory.Video video;

	public VideoWebView(Context context)
	{
		super(context);
		init(context, null);
	}

	public VideoWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public VideoWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		webView = new WebView(context);
		addView(webView, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		WebSettings settings = webView.getSettings();
		// JavaScript must be enabled, or the javascript: URLs loaded in onPageFinished would not
		// run.
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Each condition must hold, so the blank page that reset loads, or any page after
				// video is cleared, never runs a script.
				if (autoPlay && video != null && !EMPTY_PAGE_URL.equalsIgnoreCase(url))
				{
					if (video.service == VideoFactory.Services.YOUTUBE)
					{
						view.loadUrl(AUTOPLAY_SCRIPT_YOUTUBE);
					}
					else
					{
						view.loadUrl(AUTOPLAY_SCRIPT);
					}
				}
			}
		});
	}

	public WebView getWebView()
	{
		return webView;
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public void setVideo(String videoUrl)
	{
		setVideo(VideoFactory.with(videoUrl));
	}

	public void setVideo(VideoFactory.Video video)
	{
		// video must be non-null, because its aspect ratio and embed URL are read right away.
		this.video = video;

		setAspectRatio(video.getAspectRatio());
		webView.loadUrl(video.getEmbedUrl());
	}

	public void reset()
	{
		// video is cleared before the blank page loads, so onPageFinished is already skipped by
		// the null check.
		video = null;
		webView.loadUrl(EMPTY_PAGE_URL);
	}
}
