/*
 * Builds the request URL for each content list from string resources and fixed query parameters,
 * then hands it to sendGet. sendGet runs one blocking GET on a new thread for every call. Both
 * delegate callbacks run on that worker thread and never on the caller's, so anything that touches
 * views has to move back to the UI thread. No request is queued, retried or cancelled here, and
 * two calls in a row start two threads that can finish in either order.
 */
package org.gallanix.beherenow.communication;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.gallanix.beherenow.R;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

/**
 * Sends the content requests, one HTTP GET per call on its own thread. The whole body goes to
 * ResponseDelegate.succeed; an I/O error or a status outside 2xx goes to failed. Callers move to
 * the UI thread themselves.
 */
public class CommunicationAPIManager {

    /**
     * Sent as the per-page count on every request built by pagedFeed. It is a string because it
     * only ever goes into a query parameter.
     */
    private static final String POSTS_PER_PAGE = "10";

    /**
     * Used only to read string resources: the base URLs, the channel id and the key.
     */
    private Context mContext;

    public CommunicationAPIManager(Context context) {
        mContext = context;
    }

    /**
     * The start index is one more than index, so index 0 asks from start 1 and index 20 from start
     * 21, with twenty results per request.
     */
    public void sendGetWOWRequest(int index, ResponseDelegate delegate) {
        sendGet(Uri.parse(mContext.getString(R.string.api_url_wow)).buildUpon()
                .appendQueryParameter(Define.TAG_API_PARAM_ALT, Define.TAG_API_PARAM_VALUE_JSON)
                .appendQueryParameter(Define.TAG_API_PARAM_MAX_RESULTS, "20")
                .appendQueryParameter(Define.TAG_API_PARAM_START_INDEX, String.valueOf(index + 1)), delegate);
    }

    public void sendGetArticlesRequest(int page, ResponseDelegate delegate) {
        sendGet(pagedFeed(R.string.api_url_site_feed, page), delegate);
    }

    public void sendGetCategoryArticlesRequest(String tag, int page, ResponseDelegate delegate) {
        sendGet(pagedFeed(R.string.api_url_site_feed, page)
                .appendQueryParameter(Define.TAG_API_PARAM_TAG, tag), delegate);
    }

    /**
     * With top set, the tag parameter limits the podcast feed to top-episodes; otherwise the plain
     * paged feed is requested.
     */
    public void sendGetPodCastsRequest(int page, boolean top, ResponseDelegate delegate) {
        Uri.Builder builder = pagedFeed(R.string.api_url_podcast_feed, page);
        if (top) {
            builder.appendQueryParameter(Define.TAG_API_PARAM_TAG, "top-episodes");
        }
        sendGet(builder, delegate);
    }

    public void sendGetVideosRequest(String pageToken, ResponseDelegate delegate) {
        Uri.Builder builder = videoApi("search")
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_CHANNELID, mContext.getString(R.string.video_channel_id))
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_MAXRESULTS, "20")
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_ORDER, "date")
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_KEY, mContext.getString(R.string.video_api_key));
        // A null or empty token means the first page, so the token parameter is left off entirely
        // rather than sent empty.
        if (pageToken != null && !pageToken.isEmpty()) {
            builder.appendQueryParameter(Define.TAG_API_PARAM_VIDEO_PAGE_TOKEN, pageToken);
        }
        sendGet(builder, delegate);
    }

    /**
     * Asks for at most 50 items and sends no page token, so only one page of the playlist is
     * requested.
     */
    public void sendGetPlaylistVideos(String playlistId, ResponseDelegate delegate) {
        sendGet(videoApi("playlistItems")
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_PLAYLISTID, playlistId)
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_MAXRESULTS, "50")
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_KEY, mContext.getString(R.string.video_api_key)), delegate);
    }

    private Uri.Builder pagedFeed(int urlId, int page) {
        return Uri.parse(mContext.getString(urlId)).buildUpon()
                .appendQueryParameter(Define.TAG_API_PARAM_PAGED, String.valueOf(page))
                .appendQueryParameter(Define.TAG_API_PODCAST_POSTS_PER_PAGE, POSTS_PER_PAGE);
    }

    /**
     * The resource name is appended to the base string as is, with no separator added, so
     * api_url_video must end where a path segment can follow. part=snippet is added to every video
     * call.
     */
    private Uri.Builder videoApi(String resource) {
        return Uri.parse(mContext.getString(R.string.api_url_video) + resource).buildUpon()
                .appendQueryParameter(Define.TAG_API_PARAM_VIDEO_PART, "snippet");
    }

    private void sendGet(final Uri.Builder builder, final ResponseDelegate delegate) {
        // The URL is built on the calling thread, so the builder is not touched by the worker
        // thread.
        final String url = builder.build().toString();
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    // Any status outside 200 to 299 reports failed with a message such as "HTTP
                    // 400 Bad Request", and the body is not read.
                    if (status < 200 || status > 299) {
                        delegate.failed("HTTP " + status + " " + connection.getResponseMessage());
                        return;
                    }
                    delegate.succeed(readAll(connection.getInputStream()));
                } catch (IOException e) {
                    delegate.failed(e.getMessage());
                } finally {
                    // Disconnect runs on every path, including the early return after a bad
                    // status.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered first and decoded once, so a multibyte UTF-8 character split
            // across two 8192-byte reads is not broken.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when a read fails, before the IOException reaches the catch
            // in sendGet.
            in.close();
        }
    }
}
