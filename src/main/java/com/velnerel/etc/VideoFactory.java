/*
 * Turns a video link into a Video object that knows how to embed and preview it. VideoFactory.with
 * hands the string to Services.with, which tries each service's regular expressions in declaration
 * order. The first match's capture group becomes the id, and create builds the matching Video
 * subclass. Each subclass builds its embed URL and thumbnail from that id. Vimeo and Vine fetch
 * their thumbnail URL over HTTP first, then all of them display it through setPicture.
 */
package com.velnerel.etc;

import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoFactory {
    /**
     * Private constructor to prevent instantiating this class.
     */
    private VideoFactory() {
    }

    /**
     * Returns null when no service pattern matches the string, so callers must check before use.
     */
    public static Video with(String uri) {
        return Services.with(uri);
    }

    /**
     * Holds the original link, the service that matched it, and the id taken from the pattern's
     * first capture group.
     */
    public static abstract class Video {
        public final String id;
        public final Services service;
        public final String url;

        public Video(Services service, String url, String id) {
            this.service = service;
            this.url = url;
            this.id = id;
        }

        public Uri getUri() {
            return Uri.parse(url);
        }

        /**
         * Width divided by height, used to size a player before anything loads.
         */
        public abstract float getAspectRatio();

        public abstract String getEmbedUrl();

        public abstract void loadThumbnail(ImageView imageView);

        /**
         * Posts the load onto the view's UI thread queue. Vimeo and Vine call this from OkHttp's
         * callback thread, where touching the view directly is not allowed.
         */
        protected void setPicture(final ImageView imageview, final String url) {
            imageview.post(new Runnable() {
                @Override
                public void run() {
                    Pictures.load(url).into(imageview);
                }
            });
        }
    }

    /**
     * For this type the pattern captures the whole link, so id and url hold the same string.
     */
    private static class MP4 extends Video {
        public MP4(Services service, String url, String id) {
            super(service, url, id);
        }

        @Override
        public float getAspectRatio() {
            // Fixed ratio of about 1.78; for example a width of 320 gives a height of 180.
            return 1.7777778f;
        }

        @Override
        public String getEmbedUrl() {
            // Returns the file link itself, since id is the full captured string.
            return id;
        }

        @Override
        public void loadThumbnail(ImageView imageView) {
            // No preview is fetched for plain files; a fixed placeholder image is always shown.
            String placeholder = "https://media.example/video_placeholder.png?width=320";
            setPicture(imageView, placeholder);
        }
    }

    private static class Vimeo extends Video {
        public Vimeo(Services service, String url, String id) {
            super(service, url, id);
        }

        @Override
        public float getAspectRatio() {
            return 1.7777778f;
        }

        @Override
        public String getEmbedUrl() {
            // The id fills the path segment after video/, followed by fixed player options.
            return String.format("https://player.vimeo.com/video/%s" +
                            "?api=1&js_api=1&" +
                            "title=0&byline=0&portrait=0&" +
                            "playbar=1&player_id=okplayer&loop=0",
                    id);
        }

        @Override
        public void loadThumbnail(final ImageView imageView) {
            // This endpoint answers with a JSON array holding one object per video.
            final String url = String.format("https://vimeo.com/api/v2/video/%s.json", id);

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Runs asynchronously, so the thumbnail appears later, or never if the request fails.
            RestClient.httpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Failures are only logged; the view keeps whatever image it already had.
                    Log.d("Global Cricket", "Failed to load preview for Vimeo video from " + url);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        // The body can be read only once, so it is turned into a string a single
                        // time. An empty array makes getJSONObject(0) throw JSONException, which
                        // is caught below.
                        JSONObject body = new JSONArray(response.body().string()).getJSONObject(0);
                        String thumbnail = body.getString("thumbnail_large");
                        setPicture(imageView, thumbnail);
                    } catch (JSONException e) {
                        Log.d("Global Cricket", "Failed to extract preview for Vimeo video from " + url);
                    }
                }
            });
        }
    }

    private static class Vine extends Video {
        public Vine(Services service, String url, String id) {
            super(service, url, id);
        }

        @Override
        public float getAspectRatio() {
            // Square player.
            return 1f;
        }

        @Override
        public String getEmbedUrl() {
            return String.format("https://vine.co/v/%s/card?mute=0", id);
        }

        @Override
        public void loadThumbnail(final ImageView imageView) {
            // This endpoint answers with one JSON object, not an array, so it is parsed
            // differently from Vimeo.
            final String url = String.format("https://vine.co/oembed.json?id=%s", id);

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            RestClient.httpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d("Global Cricket", "Failed to load preview for Vine video from " + url);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        JSONObject body = new JSONObject(response.body().string());
                        String thumbnail = body.getString("thumbnail_url");
                        setPicture(imageView, thumbnail);
                    } catch (JSONException e) {
                        Log.d("Global Cricket", "Failed to extract preview for Vine video from " + url);
                    }
                }
            });
        }
    }

    private static class YouTube extends Video {
        public YouTube(Services service, String url, String id) {
            super(service, url, id);
        }

        @Override
        public float getAspectRatio() {
            return 1.7777778f;
        }

        @Override
        public String getEmbedUrl() {
            return String.format("https://www.youtube.com/embed/%s" +
                            "?loop=1&hd=1&controls=1&" +
                            "showinfo=0&modestbranding=1&" +
                            "iv_load_policy=3&rel=0&autoplay=1",
                    id);
        }

        @Override
        public void loadThumbnail(ImageView imageView) {
            // Needs no request, because the image address is built directly from the id.
            String url = String.format("https://img.youtube.com/vi/%s/0.jpg", id);
            setPicture(imageView, url);
        }
    }

    /**
     * Declaration order is the match order. MP4 comes last, so a link matching both a service
     * pattern and the .mp4 rule becomes that service's video.
     */
    public enum Services {
        /**
         * Accepts an 11-character id from either the watch?v= form or the short-link form.
         */
        YOUTUBE(
                Pattern.compile("https://www.youtube.com/watch\\?v=([0-9A-Za-z_-]{11})"),
                Pattern.compile("https://youtu.be/([0-9A-Za-z_-]{11})")
        ),
        VIMEO(
                Pattern.compile("https?://vimeo.com/([0-9]+)")
        ),
        VINE(
                Pattern.compile("https://vine.co/v/(\\w+)")
        ),
        /**
         * Anchored at both ends, so the single group captures the entire string whenever it ends
         * in .mp4.
         */
        MP4(
                Pattern.compile("^(.*\\.mp4)$")
        );

        private final List<Pattern> patterns;

        Services(Pattern... patterns) {
            this.patterns = Arrays.asList(patterns);
        }

        /**
         * Uses find rather than matches, so a service pattern may match anywhere inside a longer
         * string, such as text before the link. The first hit stops the search.
         */
        private static Video with(String uri) {
            for (Services service : values()) {
                for (Pattern pattern : service.patterns) {
                    Matcher matcher = pattern.matcher(uri);

                    if (matcher.find()) {
                        String id = matcher.group(1);
                        return create(service, id, uri);
                    }
                }
            }

            return null;
        }

        /**
         * Takes id before url but passes them to the constructors as url, id, so the order must be
         * kept when adding a case.
         */
        private static Video create(Services service, String id, String url) {
            switch (service) {
                case YOUTUBE:
                    return new YouTube(service, url, id);
                case VIMEO:
                    return new Vimeo(service, url, id);
                case VINE:
                    return new Vine(service, url, id);
                case MP4:
                    return new MP4(service, url, id);
                default:
                    return null;
            }
        }
    }
}
