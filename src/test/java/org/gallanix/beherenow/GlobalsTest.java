/*
 * Exercises the Globals helpers on fixed inputs. One RSS document has eight items, each testing an
 * inclusion rule. Other inputs are non-RSS and truncated text, relative dates at set offsets from
 * now, text mixing scripts and symbols, and the push type table. The Wisdom and Article models
 * built from JSON are checked as well.
 */
package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;
import org.gallanix.beherenow.model.Wisdom;

/** The rules the lists rest on: the RSS readers, the dates, the text cleaning, the push types. */
@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    /**
     * Eight items. The first and third become articles and the second is the only podcast. The
     * fourth lacks a title, the fifth a link, the sixth has an unparseable date, the seventh is
     * audio without a date and the eighth is audio without a URL, so those five are dropped.
     */
    private static final String RSS = "<?xml version=\"1.0\"?>"
            + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
            + "<item><title>An article</title><link>http://h/a/</link><pubDate>Mon, 02 Nov 2026 14:30:00 +0000</pubDate>"
            + "<media:content url=\"http://h/a.png\" medium=\"image\"/><description>about</description></item>"
            + "<item><title>Ep. 7: Talk</title><link>http://h/p/</link><pubDate>Tue, 03 Nov 2026 09:00:00 +0000</pubDate>"
            + "<description><![CDATA[A <b>talk</b>]]></description><enclosure url=\"http://h/ep7.mp3\" length=\"1\" type=\"audio/mpeg\"/>"
            + "<itunes:episode>7</itunes:episode><itunes:duration>00:40:00</itunes:duration><itunes:image href=\"http://h/p.png\"/></item>"
            + "<item><title>With a picture</title><link>http://h/b/</link><pubDate>Wed, 04 Nov 2026 09:00:00 +0000</pubDate>"
            + "<enclosure url=\"http://h/b.jpg\" type=\"image/jpeg\"/></item>"
            + "<item><link>http://h/untitled/</link><pubDate>Wed, 04 Nov 2026 09:00:00 +0000</pubDate></item>"
            + "<item><title>No link</title><pubDate>Wed, 04 Nov 2026 09:00:00 +0000</pubDate></item>"
            + "<item><title>Bad date</title><link>http://h/c/</link><pubDate>yesterday</pubDate></item>"
            + "<item><title>Ep. 8: No date</title><enclosure url=\"http://h/ep8.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Ep. 9: No audio url</title><pubDate>Wed, 04 Nov 2026 09:00:00 +0000</pubDate><enclosure type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    @Test
    public void rssItemsWithAudioArePodcastsAndTheOthersArticles() {
        ArrayList<Article> articles = Globals.getArticlesFromString(RSS);
        // Two articles: the image/jpeg enclosure on the third item does not make it a podcast.
        assertEquals(2, articles.size());
        Article article = articles.get(0);
        assertEquals("An article", article.title);
        assertEquals("http://h/a/", article.url);
        assertEquals("http://h/a.png", article.imageUrl);
        // The pubDate Mon, 02 Nov 2026 14:30:00 +0000 as milliseconds since the epoch.
        assertEquals(1793629800000L, article.date.getTime());
        assertFalse(article.isVideo);
        assertTrue(article.isSuccess);
        assertEquals("With a picture", articles.get(1).title);

        ArrayList<PodCast> podCasts = Globals.getPodCastsFromString(RSS);
        assertEquals(1, podCasts.size());
        PodCast podCast = podCasts.get(0);
        assertEquals("7", podCast.episodeNumberString);
        assertEquals("Ep. 7: Talk", podCast.title);
        assertEquals("http://h/ep7.mp3", podCast.url);
        assertEquals("http://h/p.png", podCast.imageUrl);
        assertEquals("00:40:00", podCast.duration);
        // The CDATA markup comes through unescaped and unchanged.
        assertEquals("A <b>talk</b>", podCast.description);
        assertTrue(podCast.isSuccess);
    }

    @Test
    public void aResponseThatIsNotRssGivesNoItems() {
        // Three inputs, each of which must give an empty list: JSON text, an HTML root holding an
        // item, and RSS cut off inside an item.
        assertEquals(0, Globals.getArticlesFromString("{\"feed\":{\"entry\":[]}}").size());
        assertEquals(0, Globals.getPodCastsFromString("<html><body><item><title>x</title></item></body></html>").size());
        // The item never reaches its end tag, and the parse error empties the list.
        assertEquals(0, Globals.getArticlesFromString("<rss><channel><item><title>cut off").size());
    }

    @Test
    public void videosPublishedInTheNoonHourKeepTheirHour() throws Exception {
        JSONObject snippet = new JSONObject().put("title", "At noon").put("publishedAt", "2026-11-02T12:30:00.000Z")
                .put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", "http://h/v.jpg")))
                .put("resourceId", new JSONObject().put("videoId", "v1"));
        // The same snippet goes through both Article constructors: one given a search result's id
        // object, the other given the true flag.
        Article searched = new Article(new JSONObject().put("id", new JSONObject().put("videoId", "v1")).put("snippet", snippet));
        Article listed = new Article(new JSONObject().put("snippet", snippet), true);
        for (Article video : new Article[] {searched, listed}) {
            assertTrue(video.isSuccess);
            Calendar published = Calendar.getInstance();
            published.setTime(video.date);
            // Each must report hour 12 for the 12:30 publish time, read in the test run's default
            // time zone.
            assertEquals(12, published.get(Calendar.HOUR_OF_DAY));
        }
    }

    @Test
    public void datesReadAsTimeAgo() {
        // now is read before each call, so the elapsed time seen by Globals can only be slightly
        // larger, and exactly 60000 ms still gives 1 minute.
        long now = System.currentTimeMillis();
        assertEquals("just now", Globals.getDateInAgoFormat(new Date(now - 20000)));
        assertEquals("1 minute ago", Globals.getDateInAgoFormat(new Date(now - 60000)));
        assertEquals("5 minutes ago", Globals.getDateInAgoFormat(new Date(now - 5 * 60000)));
        assertEquals("3 hours ago", Globals.getDateInAgoFormat(new Date(now - 3 * 3600000L)));
        assertEquals("2 days ago", Globals.getDateInAgoFormat(new Date(now - 2 * 86400000L)));
        // 65 days truncates to 2 months, and 400 days to 1 year.
        assertEquals("2 months ago", Globals.getDateInAgoFormat(new Date(now - 65 * 86400000L)));
        assertEquals("1 year ago", Globals.getDateInAgoFormat(new Date(now - 400 * 86400000L)));
    }

    @Test
    public void quotesKeepLettersOfAnyScriptAndSentencePunctuation() {
        // Curly quotes, guillemets, the hash and the star are removed. The inverted question mark,
        // the Chinese letters and the apostrophe stay, and so does the trailing space.
        assertEquals("Él dijo: ¿hola? 你好, it's 2 ok! ",
                Globals.removeNonAlphaNumbericString("“Él dijo”: «¿hola?» 你好, it's #2 ok! ★"));

        JSONObject entry = new JSONObject();
        // put throws the checked JSONException, which is turned into an assertion failure here.
        try {
            entry.put("content", new JSONObject().put("$t", "<p>\"Love everyone, serve everyone.\" - Neem Karoli Baba</p>"));
            entry.put("title", new JSONObject().put("$t", "Serve"));
            entry.put("published", new JSONObject().put("$t", "2026-11-02T08:00:00.000-08:00"));
            entry.put("link", new org.json.JSONArray().put(new JSONObject().put("type", "text/html").put("href", "http://h/w")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Wisdom wisdom = new Wisdom(entry);
        assertTrue(wisdom.success);
        // Expects the quote with its paragraph tags and inner period gone, and the author taken
        // from the text after the dash.
        assertEquals("\"Love everyone, serve everyone\"", wisdom.quote);
        assertEquals("Neem Karoli Baba", wisdom.author);
        assertEquals(R.drawable.maharaji_image, wisdom.image);
    }

    @Test
    public void pushTypesMapToTheirTabs() {
        String[] types = {"wisdom", "articles", "videos", "podcasts"};
        int[] tabs = {Define.TABBAR_INDEX_WOW, Define.TABBAR_INDEX_ARTICLES, Define.TABBAR_INDEX_VIDEOS, Define.TABBAR_INDEX_PODCASTS};
        for (int i = 0; i < types.length; i++) {
            // Each pass uses a different id, so a value left over from an earlier pass would fail
            // the check.
            Globals.setPushType(types[i], "id" + i);
            assertEquals(tabs[i], Globals.gPushType);
            assertEquals("id" + i, Globals.gPushExtraParam);
        }
        // An unknown type resets the tab to -1, and the null identifier is stored as given.
        Globals.setPushType("events", null);
        assertEquals(-1, Globals.gPushType);
        assertEquals(null, Globals.gPushExtraParam);
    }
}
