/*
 * Builds one quotation entry from a JSON feed entry. The content text is stripped of HTML tags and
 * split on hyphens into quote and author; then the title, publish date and HTML link are read, and
 * the author name picks a portrait drawable. Steps run in that order and most gaps return early.
 * success is true only when the title, published and link entries were present and the date
 * parsed. A missing content entry leaves quote empty without blocking success.
 */
package org.gallanix.beherenow.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;

public class Wisdom {

    public String date;
    public String title;
    public String quote;
    public String author;
    public String link;
    public int image;
    public boolean success;
    public String day;
    public String month;

    public Wisdom () {
        date = "";
        title = "";
        quote = "";
        author = "";
        link = "";
        image = 0;
        success = false;
        day  = "";
        month ="";
    }

    /**
     * Calling this() first gives every field its empty default, so an early return never leaves
     * nulls behind.
     */
    public Wisdom(JSONObject object) {
        this();
        if (object == null) {
            return;
        }

        if (object.has(Define.TAG_WOW_ENTRY_CONTENT)) {
            JSONObject jsonObject = object.optJSONObject(Define.TAG_WOW_ENTRY_CONTENT);
            if (jsonObject == null) {
                return;
            }

            if (jsonObject.has(Define.TAG_WOW_ENTRY_CONTENT_T)) {
                String text = jsonObject.optString(Define.TAG_WOW_ENTRY_CONTENT_T);
                if (text == null) {
                    return;
                }

                // to remove tags
                String removed = text.replaceAll("<[^>]+>", "");

                // Everything after the last hyphen is taken as the author, so a hyphen inside the
                // quote also splits it. For example, a quote reading a well-known truth with no
                // author would yield the author known truth.
                String[] splitted = removed.split("-");
                // A text made only of hyphens splits into an empty array, because split drops
                // trailing empty strings, so the constructor returns here.
                if (splitted.length <= 0) {
                    return;
                }

                // With no hyphen the author is empty, and replacing an empty pattern with nothing
                // leaves the text unchanged, so the whole stripped text becomes the quote.
                if (splitted.length == 1) {
                    author = "";
                    String replaced = removed.replaceAll(author.trim(), "");
                    String cleaned = Globals.removeNonAlphaNumbericString(replaced);

                    quote = cleaned.trim();
                    try {
                        if (quote.endsWith(".")) {
                            quote = quote.substring(0, quote.length() - 1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }


                    quote = "\"" + quote + "\"";
                }
                else {
                    // Example: the stripped text Be here now. - Rumi splits into two parts. The
                    // author part is cut out before trimming, leaving Be here now. - for cleaning,
                    // and the trimmed author Rumi then matches the portrait table below.
                    author = splitted[splitted.length - 1];
                    // the author is removed literally, it may contain regex characters
                    String replaced = removed.replace(author, "");
                    author = author.trim();

                    String cleaned = Globals.removeNonAlphaNumbericString(replaced);

                    // Whatever Globals.removeNonAlphaNumbericString leaves is trimmed, loses one
                    // trailing period and is wrapped in double quotes.
                    quote = cleaned.trim();
                    try {
                        if (quote.endsWith(".")) {
                            quote = quote.substring(0, quote.length() - 1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }


                    quote = "\"" + quote + "\"";
                }
            }
        }

        // A missing title, published or link entry returns before success is set, so those three
        // entries are required.
        if (object.has(Define.TAG_WOW_ENTRY_TITLE)) {
            JSONObject jsonObject = object.optJSONObject(Define.TAG_WOW_ENTRY_TITLE);
            if (jsonObject == null) {
                return;
            }
            if (jsonObject.has(Define.TAG_WOW_ENTRY_TITLE_T)) {
                title = jsonObject.optString(Define.TAG_WOW_ENTRY_TITLE_T, "");
            }
            else {
                return;
            }
        }
        else {
            return;
        }

        if (object.has(Define.TAG_WOW_ENTRY_PUBLISHED)) {
            JSONObject jsonObject = object.optJSONObject(Define.TAG_WOW_ENTRY_PUBLISHED);
            if (jsonObject == null) {
                return;
            }
            if (jsonObject.has(Define.TAG_WOW_ENTRY_PUBLISHED_T)) {
                // The raw published string is kept in date; only the parsed copy feeds day and
                // month.
                date = jsonObject.optString(Define.TAG_WOW_ENTRY_PUBLISHED_T, "");
                // parse reads only the prefix this pattern matches, so characters after the
                // seconds are ignored. A string in any other shape throws and returns without
                // success.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    Date date1 = sdf.parse(date);
                    day = new SimpleDateFormat(Define.DATEFORMAT_DAY).format(date1);
                    month = new SimpleDateFormat(Define.DATEFORMAT_MONTH).format(date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }

            }
            else {
                return;
            }
        }
        else {
            return;
        }

        if (object.has(Define.TAG_WOW_ENTRY_LINK)) {
            JSONArray jsonArray = object.optJSONArray(Define.TAG_WOW_ENTRY_LINK);
            if (jsonArray != null) {
                // Keeps the href of the last entry whose type equals WOW_LINK_TYPE_TEXT_HTML. If
                // none matches, link stays empty but success is still reached.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    if (jsonObject.has(Define.TAG_WOW_ENTRY_LINK_TYPE)) {
                        if (Define.WOW_LINK_TYPE_TEXT_HTML.equals(jsonObject.optString(Define.TAG_WOW_ENTRY_LINK_TYPE))) {
                            if (jsonObject.has(Define.TAG_WOW_ENTRY_LINK_HREF)) {
                                link = jsonObject.optString(Define.TAG_WOW_ENTRY_LINK_HREF);
                            }
                        }
                    }
                }
            }
        }
        else {
            return;
        }

        // Matching is exact and case-sensitive on the trimmed author, so several spellings map to
        // the same portrait. An unlisted author keeps image 0.
        if ("Ram Dass".equals(author)) {
            image = R.drawable.ram_dass_image_1;
        }
        else if ("Rumi".equals(author)) {
            image = R.drawable.rumi_image_2x;
        }
        else if ("Sharon Salzberg".equals(author)) {
            image = R.drawable.new_sharon;
        }
        else if ("Jack Kornfield".equals(author)) {
            image = R.drawable.jack_kornfield_image;
        }
        else if ("Krishna Das".equals(author)) {
            image = R.drawable.krishna_das_image;
        }
        else if ("Thich Nhat Hanh".equals(author)) {
            image = R.drawable.thich_nat_han_image;
        }
        else if ("The Dalai Lama".equals(author)) {
            image = R.drawable.dalai_lama_image;
        }
        else if ("HH The Dalai Lama".equals(author)) {
            image = R.drawable.dalai_lama_image;
        }
        else if ("His Holiness the Dalai Lama".equals(author)) {
            image = R.drawable.dalai_lama_image;
        }
        else if ("Ramana Maharshi".equals(author)) {
            image = R.drawable.ramana_maharshi_image;
        }
        else if ("Neem Karoli Baba (Maharajji)".equals(author)) {
            image = R.drawable.maharaji_image;
        }
        else if ("Neem Karoli Baba (Maharajji".equals(author)) {
            image = R.drawable.maharaji_image;
        }
        else if ("Neem Karoli Baba".equals(author)) {
            image = R.drawable.maharaji_image;
        }
        else if ("Chogyam Trungpa".equals(author)) {
            image = R.drawable.trungpa_image;
        }
        else if ("Chogyam Trungpa Rinpoche".equals(author)) {
            image = R.drawable.trungpa_image;
        }
        else if ("Chögyam Trungpa".equals(author)) {
            image = R.drawable.trungpa_image;
        }
        else if ("Chögyam Trungpa Rinpoche".equals(author)) {
            image = R.drawable.trungpa_image;
        }

        success = true;
    }
}
