/*
 * Holds static state shared across screens: fonts loaded from assets, the first page of each
 * content list, and a pending push mapped to its tab. Alongside it are stateless helpers. On the
 * RSS path, readRssItems turns the response into one flat key map per item. getArticlesFromString
 * and getPodCastsFromString then split those maps by whether the enclosure type starts with
 * audio/, drop items that lack required fields or a parseable date, and fill the models, taking
 * the relative date from getDateInAgoFormat. The static fields are plain public fields with no
 * locking.
 */
package org.gallanix.beherenow.global;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Xml;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;
import org.gallanix.beherenow.model.Wisdom;

/**
 * Application-wide state: the typefaces, the first page of each content list, the pending push,
 * and helpers for animation, dates, text and RSS parsing.
 */
public class Globals {

    /**
     * These stay null until initTypeFaces runs with a context whose assets hold the four font
     * files.
     */
    public static Typeface gTfBentonsansRegular;
    public static Typeface gTfBentonsansBook;
    public static Typeface gTfBentonsansMedium;
    public static Typeface gTfDidot;

    /**
     * FragArticles replaces the contents of gArticles each time it loads page 1. Each list is null
     * until it is first assigned.
     */
    public static ArrayList<Wisdom> gWisdoms;
    public static ArrayList<Article> gArticles;
    public static ArrayList<Article> gVideos;
    public static ArrayList<PodCast> gPodCasts;

    /**
     * -1 for no pending push, else the Define.TABBAR_INDEX_* of the push's tab.
     */
    public static int gPushType = -1;
    /**
     * Set by setPushType together with gPushType, even when the type is not recognised.
     */
    public static String gPushExtraParam = null;

    public static void initTypeFaces(Context context) {
        gTfBentonsansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/BentonSans-Regular.ttf");
        gTfBentonsansBook = Typeface.createFromAsset(context.getAssets(), "fonts/BentonSans-Book.ttf");
        gTfBentonsansMedium = Typeface.createFromAsset(context.getAssets(), "fonts/BentonSans-Medium.ttf");
        gTfDidot = Typeface.createFromAsset(context.getAssets(), "fonts/Didot.ttf");
    }

    /**
     * Maps the push category word to its tab; any other word clears the push type.
     */
    public static void setPushType(String type, String identifier) {
        // Each comparison starts from the literal, so a null type falls through to the last branch
        // instead of throwing.
        if ("wisdom".equals(type)) {
            gPushType = Define.TABBAR_INDEX_WOW;
        } else if ("articles".equals(type)) {
            gPushType = Define.TABBAR_INDEX_ARTICLES;
        } else if ("videos".equals(type)) {
            gPushType = Define.TABBAR_INDEX_VIDEOS;
        } else if ("podcasts".equals(type)) {
            gPushType = Define.TABBAR_INDEX_PODCASTS;
        } else {
            gPushType = -1;
        }
        // The identifier is stored whatever the type, so "events" with a null identifier leaves
        // gPushType at -1 and gPushExtraParam null.
        gPushExtraParam = identifier;
    }

    /**
     * Moves the view to an absolute x position in its parent, not by an offset. durationMs is in
     * milliseconds.
     */
    public static void AnimationMoveToX(View view, int durationMs, float x) {
        view.animate().x(x).setDuration(durationMs).start();
    }

    public static String getDateInAgoFormat(Date date) {
        // Whole seconds by integer division. A date in the future gives a negative count and reads
        // "just now".
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        }
        // Each unit truncates, and months count as 30 days and years as 365. For example, 65 days
        // is under 365 and gives 65 / 30 = 2 months, and 400 days gives 400 / 365 = 1 year.
        long minutes = seconds / 60, hours = minutes / 60, days = hours / 24;
        if (minutes < 60) {
            return ago(minutes, "minute");
        }
        if (hours < 24) {
            return ago(hours, "hour");
        }
        if (days < 30) {
            return ago(days, "day");
        }
        if (days < 365) {
            return ago(days / 30, "month");
        }
        return ago(days / 365, "year");
    }

    private static String ago(long count, String unit) {
        // Only a count of exactly 1 drops the plural s: "1 minute ago" but "5 minutes ago".
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * Keeps letters of any script, digits, whitespace, apostrophes and sentence punctuation; drops
     * quotation marks, dashes and other symbols.
     */
    public static String removeNonAlphaNumbericString(String text) {
        // Example: “Él dijo”: «¿hola?» 你好, it's #2 ok! ★ becomes Él dijo: ¿hola? 你好, it's 2 ok!
        // and the space before the dropped star stays. \p{M} keeps combining accent marks.
        return text.replaceAll("[^\\p{L}\\p{M}\\p{N}\\s.,;:!?¿¡'()]", "");
    }

    /**
     * The items of an RSS 2.0 response without an audio enclosure, as articles.
     */
    public static ArrayList<Article> getArticlesFromString(String response) {
        ArrayList<Article> articles = new ArrayList<Article>();
        for (HashMap<String, String> item : readRssItems(response)) {
            // An audio enclosure marks a podcast. An enclosure of any other type, such as
            // image/jpeg, leaves the item an article.
            if (item.containsKey("enclosure@type") && item.get("enclosure@type").startsWith("audio/")) {
                continue;
            }
            Date date = parseRssDate(item.get("pubDate"));
            // Title, link and a pubDate that parses are all required. An item missing any of them
            // is skipped, not returned with blanks.
            if (isEmpty(item.get("title")) || isEmpty(item.get("link")) || date == null) {
                continue;
            }
            Article article = new Article();
            article.title = item.get("title");
            article.url = item.get("link");
            // Only the url attribute of media:content supplies an image; without it, imageUrl is
            // not set here.
            if (item.containsKey("media:content@url")) {
                article.imageUrl = item.get("media:content@url");
            }
            article.date = date;
            // Day and month are formatted in the device's default locale, unlike the pubDate,
            // which is parsed in English.
            article.day = new SimpleDateFormat(Define.DATEFORMAT_DAY).format(date);
            article.month = new SimpleDateFormat(Define.DATEFORMAT_MONTH).format(date);
            article.dateString = getDateInAgoFormat(date);
            article.isVideo = false;
            article.isSuccess = true;
            articles.add(article);
        }
        return articles;
    }

    /**
     * The items of an RSS 2.0 response with an audio enclosure, as podcasts.
     */
    public static ArrayList<PodCast> getPodCastsFromString(String response) {
        ArrayList<PodCast> podCasts = new ArrayList<PodCast>();
        for (HashMap<String, String> item : readRssItems(response)) {
            String type = item.get("enclosure@type");
            // Requires an enclosure whose type starts with audio/. An item with no type is
            // skipped, which is the opposite of the article rule.
            if (type == null || !type.startsWith("audio/")) {
                continue;
            }
            Date date = parseRssDate(item.get("pubDate"));
            // The enclosure URL is required, not the link, and it becomes the podcast's url.
            if (isEmpty(item.get("title")) || isEmpty(item.get("enclosure@url")) || date == null) {
                continue;
            }
            PodCast podCast = new PodCast();
            // Optional fields go through valueOf, so a missing episode, image, duration or
            // description becomes an empty string rather than null.
            podCast.episodeNumberString = valueOf(item.get("itunes:episode"));
            podCast.title = item.get("title");
            podCast.url = item.get("enclosure@url");
            podCast.imageUrl = valueOf(item.get("itunes:image@href"));
            podCast.date = date;
            podCast.dateString = getDateInAgoFormat(date);
            podCast.duration = valueOf(item.get("itunes:duration"));
            podCast.description = valueOf(item.get("description"));
            podCast.isSuccess = true;
            podCasts.add(podCast);
        }
        return podCasts;
    }

    /**
     * Each item as its child elements' texts, and their attributes under "element@attribute".
     * A response that is not RSS gives no items.
     */
    private static ArrayList<HashMap<String, String>> readRssItems(String response) {
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Prefixed names such as media:content and itunes:episode are read as they stand.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            HashMap<String, String> item = null;
            String element = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Depth 1 is the root element. A root other than rss, such as html, ends the
                    // read with no items, so an item inside another kind of document is never
                    // picked up.
                    if (parser.getDepth() == 1 && !"rss".equals(parser.getName())) {
                        return items;
                    }
                    if ("item".equals(parser.getName())) {
                        // A new map starts for each item. Elements before the first item, such as
                        // the channel title, are ignored because item is still null.
                        item = new HashMap<String, String>();
                    } else if (item != null) {
                        element = parser.getName();
                        // Text collection restarts at each child's start tag, so only text after
                        // the last start tag counts. A child that holds nested elements stores its
                        // innermost element and loses its own text.
                        text.setLength(0);
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // Attributes are stored under element@name, for example enclosure@type
                            // holding audio/mpeg. A repeated element overwrites the earlier value.
                            item.put(element + "@" + parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    // CDATA is appended as raw text, so markup inside it, such as A <b>talk</b>,
                    // is kept as is.
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    // An item is added only at its end tag, so an item cut off by the end of the
                    // input is never added.
                    if ("item".equals(parser.getName()) && item != null) {
                        items.add(item);
                        item = null;
                    } else if (item != null && parser.getName().equals(element)) {
                        // The text is trimmed and stored only when the end tag closes the element
                        // opened last. An empty element such as enclosure stores an empty string
                        // under its own name.
                        item.put(element, text.toString().trim());
                        element = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error, such as a truncated document, discards the items already read and
            // returns an empty list.
            items.clear();
        }
        return items;
    }

    private static Date parseRssDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Parsed with the English locale, so the English day and month names in RSS dates are
            // read whatever the device locale is.
            return new SimpleDateFormat(Define.DATEFORMAT_DATE, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            // An unparseable date such as "yesterday" returns null, and callers then skip the
            // item.
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String valueOf(String text) {
        return text == null ? "" : text;
    }
}
