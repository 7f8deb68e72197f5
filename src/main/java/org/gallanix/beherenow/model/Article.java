/*
 * Turns one JSON item into a displayable video entry: the video id becomes a watch URL, and the
 * snippet supplies the title, the high thumbnail URL and a publish date, which is formatted into
 * day, month and a relative "ago" string. The two parsing constructors read the id from different
 * places, id.videoId or snippet.resourceId.videoId. Each parse stops at the first missing or
 * unparsable piece. Callers must therefore check isSuccess, which is set only when every step
 * completed, before trusting the other fields.
 */
package org.gallanix.beherenow.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;

public class Article {

    /**
     * Only day, month and dateString have field initializers. The JSON constructors leave title,
     * url, imageUrl and date null until they reach the step that sets them, and neither of them
     * ever sets author.
     */
    public String day = "";
    public String month = "";
    public String dateString = "";
    public boolean isVideo;
    public String title;
    public String author;
    public String url;
    public String imageUrl;
    public Date date;
    public boolean isSuccess;

    public Article () {
        day = "";
        month = "";
        dateString = "";
        title = "";
        author = "";
        url = "";
        imageUrl = "";
        date = new Date();
    }

    /**
     * Reads the id from object.id.videoId and appends it to the fixed watch-URL prefix, so a
     * videoId of abc123 makes the url end in ?v=abc123.
     */
    public Article (JSONObject object) {
        if (object == null) {
            return;
        }

        if (object.has("id")) {
            JSONObject idObject = object.optJSONObject("id");
            if (idObject == null) {
                return;
            }

            if (!idObject.has("videoId")) {
                return;
            }


            url = "https://www.youtube.com/watch?v=" + idObject.optString("videoId");
        }
        else {
            return;
        }

        if (object.has("snippet")) {
            try {
                // getJSONObject throws rather than returning null when snippet is not an object,
                // so that case ends in the JSONException catch below.
                JSONObject snippetObject = object.getJSONObject("snippet");
                if (snippetObject == null) {
                    return;
                }
                title = snippetObject.optString("title", "");
                JSONObject thumbnailsObject = snippetObject.optJSONObject("thumbnails");
                if (thumbnailsObject == null) {
                    return;
                }
                JSONObject highObject = thumbnailsObject.optJSONObject("high");
                if (highObject == null) {
                    return;
                }
                imageUrl = highObject.optString("url");

                String dateStr = snippetObject.optString("publishedAt");
                if (dateStr == null) {
                    return;
                }
                // A missing publishedAt comes back from optString as an empty string, which fails
                // to parse and lands in the ParseException branch with isSuccess still false.
                SimpleDateFormat sdf = new SimpleDateFormat(Define.DATEFORMAT_VIDEO_DATE);
                try {
                    date = sdf.parse(dateStr);
                    day = new SimpleDateFormat(Define.DATEFORMAT_DAY).format(date);
                    month = new SimpleDateFormat(Define.DATEFORMAT_MONTH).format(date);
                    dateString = Globals.getDateInAgoFormat(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


        }
        else {
            return;
        }

        // This is reached only when every earlier step succeeded. An early return leaves both
        // flags false, while fields set so far, such as url and title, keep their values.
        isVideo = true;
        isSuccess = true;

    }

    /**
     * Variant for items whose id sits under snippet.resourceId; passing isVideo false returns at
     * once with nothing set. Here title is assigned before the id is checked, so a failed parse
     * can still carry a title.
     */
    public Article (JSONObject object, boolean isVideo) {
        if (object == null) {
            return;
        }
        if (!isVideo) {
            return;
        }

        if (object.has("snippet")) {
            try {
                JSONObject snippetObject = object.getJSONObject("snippet");
                if (snippetObject == null) {
                    return;
                }

                title = snippetObject.optString("title", "");

                // getJSONObject throws when resourceId is absent, and the JSONException catch
                // turns that into a failed parse.
                JSONObject resourceObject = snippetObject.getJSONObject("resourceId");
                if (resourceObject == null) {
                    return;
                }

                if (!resourceObject.has("videoId")) {
                    return;
                }
                url = "https://www.youtube.com/watch?v=" + resourceObject.optString("videoId");

                JSONObject thumbnailsObject = snippetObject.optJSONObject("thumbnails");
                if (thumbnailsObject == null) {
                    return;
                }
                JSONObject highObject = thumbnailsObject.optJSONObject("high");
                if (highObject == null) {
                    return;
                }
                imageUrl = highObject.optString("url");

                String dateStr = snippetObject.optString("publishedAt");
                if (dateStr == null) {
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat(Define.DATEFORMAT_VIDEO_DATE);
                try {
                    date = sdf.parse(dateStr);
                    day = new SimpleDateFormat(Define.DATEFORMAT_DAY).format(date);
                    month = new SimpleDateFormat(Define.DATEFORMAT_MONTH).format(date);
                    dateString = Globals.getDateInAgoFormat(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        else {
            return;
        }

        // this. is needed because the isVideo parameter shadows the field; the parameter is always
        // true at this point.
        this.isVideo = true;
        this.isSuccess = true;

    }

}
