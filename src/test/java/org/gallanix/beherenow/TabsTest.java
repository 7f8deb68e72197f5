package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.gallanix.beherenow.global.Globals;

/** Each tab lists its first page, loads the next when its last row shows, and shares an item. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.launch();
    }

    /** Opens the tab from the main menu, waits for its first page, and returns its list. */
    private ListView openTab(int actionId, int listId, int firstPage) throws Exception {
        main.findViewById(actionId).performClick();
        Host.frames(main);
        final ListView list = main.findViewById(listId);
        assertTrue(list.isShown());
        Host.waitFor(() -> list.getAdapter().getCount() == firstPage + 1);
        return list;
    }

    private void scrollToLastRow(final ListView list, int total) throws Exception {
        list.setSelection(list.getCount() - 1);
        Host.waitFor(() -> list.getAdapter().getCount() >= total + 1);
    }

    /** Taps the list's first row and starts the screen that the tap asks for. */
    private <T extends WebViewActivity> T openFirstRow(ListView list, Class<T> screen) {
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

        private String shareText(View row, int shareId) {
        row.findViewById(shareId).performClick();
        return Host.sharedText(main);
    }

    @Test
    public void wisdomTabPagesOnAndShares() throws Exception {
        ListView list = openTab(R.id.rl_main_actions_wow_root, R.id.lv_frag_wow_content, 20);
        assertEquals("RAM DASS", ((TextView) list.getChildAt(1).findViewById(R.id.txt_lvitem_wow_author)).getText().toString());
        assertEquals(20, Globals.gWisdoms.size());
        assertTrue(shareText(list.getChildAt(1), R.id.iv_lvitem_wow_share)
                .startsWith("\"The quiet behind your thoughts has been waiting for you all day\" - Ram Dass\nhttp://"));

        scrollToLastRow(list, 26);
        assertEquals(27, list.getAdapter().getCount());
    }

    @Test
    public void articlesTabPagesOnSharesAndOpensAnArticle() throws Exception {
        ListView list = openTab(R.id.rl_main_actions_articles_root, R.id.lv_frag_articles_content, 10);
        assertEquals(10, Globals.gArticles.size());
        assertEquals("The Practice of Returning", ((TextView) list.getChildAt(1).findViewById(R.id.txt_lvitem_article_title)).getText().toString());
        assertTrue(shareText(list.getChildAt(1), R.id.iv_lvitem_article_share).matches("The Practice of Returning\nhttp://.*/articles/the-practice-of-returning/"));

        WebViewActivity page = openFirstRow(list, WebViewActivity.class);
        assertEquals(Globals.gArticles.get(0).url, shadowOf(page.mWebView).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        scrollToLastRow(list, 14);
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void videosTabPagesOnSharesAndOpensAVideo() throws Exception {
        ListView list = openTab(R.id.rl_main_actions_videos_root, R.id.lv_frag_videos_content, 20);
        assertEquals(20, Globals.gVideos.size());
        assertEquals("https://www.youtube.com/watch?v=localvid024", Globals.gVideos.get(0).url);
        assertEquals("Evening Sit: Resting in Awareness\nhttps://www.youtube.com/watch?v=localvid024",
                shareText(list.getChildAt(1), R.id.iv_lvitem_video_share));

        VideoViewActivity video = openFirstRow(list, VideoViewActivity.class);
        assertEquals("https://www.youtube.com/watch?v=localvid024", video.getIntent().getStringExtra("url"));
        assertTrue(video.mWebView.getSettings().getJavaScriptEnabled());
        assertEquals("https://www.youtube.com/watch?v=localvid024", shadowOf(video.mWebView).getLastLoadedUrl());

        scrollToLastRow(list, 24);
        // The last page has no nextPageToken: showing the last row again loads nothing more.
        list.setSelection(0);
        Host.frames(main);
        scrollToLastRow(list, 24);
        Thread.sleep(500);
        Host.idle();
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void podcastsTabListsEpisodesAndTopEpisodesAndPagesOn() throws Exception {
        ListView list = openTab(R.id.rl_main_actions_podcasts_root, R.id.lv_frag_podcasts_content, 10);
        assertEquals("114", ((TextView) list.getChildAt(1).findViewById(R.id.txt_lvitem_podcast_ep_number)).getText().toString());
        final android.view.ViewGroup top = main.findViewById(R.id.ll_podcast_header_top_episodes_root);
        Host.waitFor(() -> top.getChildCount() == 4);

        scrollToLastRow(list, 14);
        assertEquals(15, list.getAdapter().getCount());
    }
}
