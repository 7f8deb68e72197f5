/*
 * Opens notifications through OneSignal.openNotification with a JSON payload, then checks the push
 * screen MainActivity shows, its actions and the tags sent back. A payload has a type and an
 * optional identifier; the screen shows the matching item, loading that kind's list first, since
 * Host.reset clears the held lists. The close icon and each action clicked here reset
 * Globals.gPushType to -1, which the tests read as the push being consumed. Settings saved through
 * BeHereNowApplication.config decide whether a category's push shows and which tags are sent.
 */
package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.gallanix.beherenow.global.Globals;

/** An opened notification shows its item on the push screen, whose actions clear the push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.launch();
    }

    private void open(String type, String identifier) throws Exception {
        // The identifier is added only when given, so a null identifier leaves the key out rather
        // than storing null.
        JSONObject data = new JSONObject().put("type", type);
        if (identifier != null) {
            data.put("identifier", identifier);
        }
        OneSignal.openNotification(data);
    }

    /** Waits for the push screen to show an item of the kind, and returns its title. */
    private String shownTitle(String kind) throws Exception {
        // Besides the root being visible, the title view must be present and the type label must
        // match the kind, so a screen still showing the previous push is not taken.
        Host.waitFor(() -> main.findViewById(R.id.rl_main_pushview_root).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.txt_frag_pushview_title) != null
                && kind.equals(text(R.id.txt_frag_pushview_contents_pushtype)));
        // Finishes the screen's opening animation before the title is read.
        Host.frames(main);
        return text(R.id.txt_frag_pushview_title);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void close() {
        main.findViewById(R.id.iv_frag_pushview_top_close_icon).performClick();
        Host.frames(main);
        // Closing must clear gPushType to -1 and hide the root, so the next open starts with no
        // pending push.
        assertEquals(-1, Globals.gPushType);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_pushview_root).getVisibility());
    }

    @Test
    public void eachTypeShowsItsItemLoadingTheListFirst() throws Exception {
        // A podcast push names its episode by number, an article by its page url and a video by
        // its watch url; a wisdom push carries no identifier.
        open("podcasts", "112");
        assertEquals("Ep. 112: A Longer View", shownTitle("PODCAST"));
        assertEquals("Episode 112 - 00:49:48", text(R.id.txt_frag_pushview_subinfo));
        close();

        open("articles", "http://127.0.0.1:8089/articles/sitting-with-grief/");
        assertEquals("Sitting with Grief", shownTitle("ARTICLE"));
        close();

        // a video matches whatever its url's scheme
        open("videos", "http://www.youtube.com/watch?v=localvid020");
        assertEquals("Talking About Death Without Fear", shownTitle("VIDEO"));
        close();

        open("wisdom", null);
        // With no identifier a wisdom push shows a quote, with the speaker as the title and the
        // quote in its own text view.
        assertEquals("Ram Dass", shownTitle("WORDS OF WISDOM"));
        assertEquals("\"The quiet behind your thoughts has been waiting for you all day\"", text(R.id.txt_frag_pushview_contents_wisdom_text));
    }

    @Test
    public void anUnknownItemShowsTheFirstOfTheHeldList() throws Exception {
        // The first open loads and holds the articles list.
        open("articles", "http://127.0.0.1:8089/articles/sitting-with-grief/");
        shownTitle("ARTICLE");
        close();

        open("articles", "http://127.0.0.1:8089/articles/no-such-article/");
        // An url that matches no held article falls back to entry 0 of Globals.gArticles.
        assertEquals(Globals.gArticles.get(0).title, shownTitle("ARTICLE"));
    }

    @Test
    public void aPushOpenedInTheBackgroundShowsOnResume() throws Exception {
        // While the activity is paused the push is kept but not shown; resume is what brings up
        // the screen.
        Host.mainController.pause();
        open("podcasts", "112");
        Host.frames(main);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_pushview_root).getVisibility());

        Host.mainController.resume();
        assertEquals("Ep. 112: A Longer View", shownTitle("PODCAST"));
    }

    @Test
    public void aCategorySwitchedOffClearsItsPush() throws Exception {
        // With video pushes switched off, an opened video push is dropped: type and extra param
        // are cleared and the screen never shows.
        BeHereNowApplication.config.savePushStatusVideos(false);
        open("videos", null);
        Host.frames(main);
        assertEquals(-1, Globals.gPushType);
        assertNull(Globals.gPushExtraParam);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_pushview_root).getVisibility());
    }

    @Test
    public void pushScreenActionsOpenTheirItemAndClearThePush() throws Exception {
        // An article push with no identifier shows the first article; its share icon opens that
        // article's url in WebViewActivity.
        open("articles", null);
        shownTitle("ARTICLE");
        main.findViewById(R.id.iv_frag_pushview_share).performClick();
        assertEquals(-1, Globals.gPushType);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Globals.gArticles.get(0).url, page.getStringExtra("url"));

        // For a video, the image opens VideoViewActivity with the pushed url unchanged.
        open("videos", "https://www.youtube.com/watch?v=localvid023");
        shownTitle("VIDEO");
        main.findViewById(R.id.iv_frag_pushview_contents_image).performClick();
        assertEquals(-1, Globals.gPushType);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=localvid023", video.getStringExtra("url"));

        // For a podcast, the image hides the push screen and plays the episode in the now-playing
        // panel under the same title.
        open("podcasts", "110");
        String title = shownTitle("PODCAST");
        main.findViewById(R.id.iv_frag_pushview_contents_image).performClick();
        Host.frames(main);
        assertEquals(-1, Globals.gPushType);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_pushview_root).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_now_playing_root).getVisibility());
        assertEquals(title, text(R.id.txt_frag_now_playing_info_title));

        open("wisdom", null);
        shownTitle("WORDS OF WISDOM");
        // The shared text must begin with the quote, the speaker and a line break before a link.
        // The title shares the same text even after the share icon has cleared the push.
        String quote = "\"The quiet behind your thoughts has been waiting for you all day\" - Ram Dass\nhttp://";
        main.findViewById(R.id.iv_frag_pushview_share).performClick();
        assertEquals(-1, Globals.gPushType);
        assertTrue(Host.sharedText(main).startsWith(quote));
        main.findViewById(R.id.txt_frag_pushview_title).performClick();
        assertTrue(Host.sharedText(main).startsWith(quote));
    }

    @Test
    public void tagsSentAfterAnOpenedNotificationFollowTheSettings() throws Exception {
        // Opening a notification sends one tag per category, on or off from the saved settings;
        // only articles and events are off here.
        BeHereNowApplication.config.savePushStatusArticles(false);
        BeHereNowApplication.config.savePushStatusEvents(false);
        open("wisdom", null);
        JSONObject tags = OneSignal.lastSentTags;
        assertEquals("on", tags.getString("wisdom"));
        assertEquals("off", tags.getString("articles"));
        assertEquals("on", tags.getString("videos"));
        assertEquals("on", tags.getString("podcasts"));
        assertEquals("off", tags.getString("events"));
    }
}
