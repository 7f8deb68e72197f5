/*
 * Parses one JSON item into a video entry: object.id.videoId becomes a watch URL, and the snippet
 * supplies the title, the high thumbnail URL and a publish date split into day and month strings.
 * Parsing stops at the first missing or unparsable piece, and isSuccess is set only when every
 * step completed.
 */
package org.gallanix.beherenow.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.gallanix.beherenow.global.Define;

public class Video {

    public String day = "";
    public String month = "";
    public boolean isVideo;
    public String title;
    public String author;
    public String url;
    public String imageUrl;
    public Date date;
    public boolean isSuccess;

    /**
     * Only this constructor sets isVideo, so a Video built from JSON keeps it false.
     */
    public Video() {
        isVideo = true;
        title = "";
        author = "";
        url = "";
        imageUrl = "";
        date = new Date();
        day = "";
        month = "";
    }

    /**
     * Only day and month are derived from the parsed date. Author is never read from JSON, and
     * title, url, imageUrl and date stay null until their step runs.
     */
    public Video(JSONObject object) {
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
                // A snippet that is not a JSON object throws here and ends in the JSONException
                // catch, leaving isSuccess false.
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
                SimpleDateFormat sdf = new SimpleDateFormat(Define.DATEFORMAT_VIDEO_DATE);
                try {
                    date = sdf.parse(dateStr);
                    day = new SimpleDateFormat(Define.DATEFORMAT_DAY).format(date);
                    month = new SimpleDateFormat(Define.DATEFORMAT_MONTH).format(date);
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



        isSuccess = true;

    }

}
