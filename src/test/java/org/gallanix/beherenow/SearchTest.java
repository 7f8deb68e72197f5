/*
 * Drives the search panel: a topic wheel turned by hand-built drag gestures, the search button,
 * and a results list that mixes articles, podcasts and videos from the content server. Setup opens
 * the panel from the search icon after a fresh reset and launch, and keeps the wheel for
 * turnWheel. Results load off the UI thread, so counts are polled with Host.waitFor, and selecting
 * the last row fetches the next page. Results are expected to open as in their own tabs: podcasts
 * in the now-playing panel, articles and videos as started activities.
 */
package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.widget.wheel.AbstractWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;

/** The topic wheel, its search results, paging on the last row, and what each result opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;
    private AbstractWheel wheel;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.launch();
        main.findViewById(R.id.iv_main_top_search_open_icon).performClick();
        Host.frames(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_search_root).getVisibility());
        wheel = main.findViewById(R.id.wv_frag_search_popup_actions_searchable_fields);
    }

    /** Drags the wheel a few pixels at a time, up or down, until it shows the item. */
    private void turnWheel(int item, boolean up) {
        long time = SystemClock.uptimeMillis();
        // The drag starts at the wheel's centre, and every event keeps the same down time, so the
        // wheel sees one continuous gesture.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move shifts 4 px in the chosen direction. The loop stops when the item shows or
        // after 2000 moves, so an item that is never reached fails the assertion instead of
        // looping for ever.
        for (int i = 0; i < 2000 && wheel.getCurrentItem() != item; i++) {
            y += up ? -4 : 4;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up is stamped after the last possible move time, so event times stay in order.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(item, wheel.getCurrentItem());
    }

    private TextView loading() {
        return main.findViewById(R.id.txt_frag_search_results_loading_title);
    }

    @Test
    public void searchListsAFieldsArticlesPodcastsAndVideosAndPagesOn() throws Exception {
        // The wheel starts at item 0; item 3 is the field the criteria label then shows.
        assertEquals(0, wheel.getCurrentItem());
        turnWheel(3, true);
        main.findViewById(R.id.rl_frag_search_popup_actions_search_root).performClick();
        assertEquals("Compassion", ((TextView) main.findViewById(R.id.txt_frag_search_results_current_criteria)).getText().toString());

        final ListView list = main.findViewById(R.id.lv_frag_search_result);
        // the first page of ten articles and podcasts, and the playlist's five videos
        Host.waitFor(() -> list.getAdapter().getCount() == 15);
        // Once the first page is in, the loading label is hidden.
        assertEquals(View.GONE, loading().getVisibility());
        // Selecting the last row, index 14, fetches the next page, which brings the count from 15
        // to 17.
        list.setSelection(14);
        Host.waitFor(() -> list.getAdapter().getCount() == 17);

        Adapter results = list.getAdapter();
        int articles = 0, podcasts = 0, videos = 0;
        // Podcasts have their own type; every other row is an Article split by isVideo, and 5 + 7
        // + 5 covers all 17 rows.
        for (int i = 0; i < results.getCount(); i++) {
            Object item = results.getItem(i);
            if (item instanceof PodCast) {
                podcasts++;
            } else if (((Article) item).isVideo) {
                videos++;
            } else {
                articles++;
            }
        }
        assertEquals(5, articles);
        assertEquals(7, podcasts);
        assertEquals(5, videos);
    }

    @Test
    public void eachKindOfResultOpensAsInItsTab() throws Exception {
        turnWheel(3, true);
        main.findViewById(R.id.rl_frag_search_popup_actions_search_root).performClick();
        final ListView list = main.findViewById(R.id.lv_frag_search_result);
        Host.waitFor(() -> list.getAdapter().getCount() == 15);

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A null view still reaches the item listener with position i, so rows need not be
            // laid out on screen.
            list.performItemClick(null, i, i);
            if (item instanceof PodCast) {
                // A podcast starts no activity but loads into the now-playing panel, so the loop
                // skips the intent check.
                assertEquals(((PodCast) item).title, ((TextView) main.findViewById(R.id.txt_frag_now_playing_info_title)).getText().toString());
                assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_now_playing_root).getVisibility());
                continue;
            }
            // Each article or video result starts one activity, taken off the queue here so the
            // next result's check sees its own.
            Intent opened = shadowOf(main).getNextStartedActivity();
            Class<?> screen = ((Article) item).isVideo ? VideoViewActivity.class : WebViewActivity.class;
            assertEquals(screen.getName(), opened.getComponent().getClassName());
            assertEquals(((Article) item).url, opened.getStringExtra("url"));
        }
    }

    @Test
    public void anotherFieldSearchedWhileOneLoadsShowsItsOwnResults() throws Exception {
        final ListView list = main.findViewById(R.id.lv_frag_search_result);
        turnWheel(3, true);
        main.findViewById(R.id.rl_frag_search_popup_actions_search_root).performClick();
        // The top icons return to the wheel while the first search is still loading, and a second
        // field is searched before the first finishes.
        main.findViewById(R.id.rl_frag_search_results_top_icons_parent).performClick();
        turnWheel(22, false);
        main.findViewById(R.id.rl_frag_search_popup_actions_search_root).performClick();
        assertEquals("The Witness", ((TextView) main.findViewById(R.id.txt_frag_search_results_current_criteria)).getText().toString());
        Host.waitFor(() -> "NO RESULTS FOUND".contentEquals(loading().getText()));
        // After the no-results text shows, the sleep and idle give the first search's response
        // time to arrive; the list must stay empty, so that older response is not shown.
        Thread.sleep(500);
        Host.idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aFieldWithNothingFiledShowsNoResults() throws Exception {
        // Item 22 is a field with nothing filed, so the loading label stays visible and turns into
        // the no-results text.
        turnWheel(22, false);
        main.findViewById(R.id.rl_frag_search_popup_actions_search_root).performClick();
        assertEquals("The Witness", ((TextView) main.findViewById(R.id.txt_frag_search_results_current_criteria)).getText().toString());
        Host.waitFor(() -> "NO RESULTS FOUND".contentEquals(loading().getText()));
        assertEquals(View.VISIBLE, loading().getVisibility());
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_frag_search_result)).getAdapter().getCount());

        // Closing the panel hides it and shows the main search icon again.
        main.findViewById(R.id.iv_frag_search_top_close_icon).performClick();
        Host.frames(main);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_search_root).getVisibility());
        assertTrue(main.findViewById(R.id.iv_main_top_search_open_icon).isShown());
    }
}
