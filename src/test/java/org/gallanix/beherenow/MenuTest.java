/*
 * Drives MainActivity's popup menu and bottom tab bar through clicks and a hand-built touch swipe,
 * checking visibilities and started intents after each step. Each test starts from Host.reset and
 * a fresh launch from the launcher intent, so the main menu is showing and no static state carries
 * over. Host.frames follows every click that starts a view animation, so visibility checks don't
 * read a half-finished transition.
 */
package org.gallanix.beherenow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The popup menu, the tab bar and the swipe back to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity main;

    /**
     * Reset must come before launch because it starts the content server and clears the statics
     * the activity reads while it starts.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.launch();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void popupMenuDonatesContactsOpensSettingsAndCloses() throws Exception {
        // Clicking the bottom icons opens the popup; its now-playing entry is still disabled
        // because nothing has played in this run.
        main.findViewById(R.id.rl_main_bottom_menu_buttons_icons_root).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.rl_main_four_popup_menus_root));
        assertFalse(main.findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent).isEnabled());

        main.findViewById(R.id.rl_main_fourpopup_menus_donate_parent).performClick();
        // getNextStartedActivity takes the queued intent off the queue, so each later call sees
        // only the intent the following click started.
        Intent donate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://www.donate-site.example/mobile-donate/", donate.getDataString());

        main.findViewById(R.id.rl_main_fourpopup_menus_contact_parent).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"info@donate-site.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        main.findViewById(R.id.rl_main_fourpopup_menus_settings_parent).performClick();
        // Settings opens with an animation, which frames() runs to its end before the visibility
        // is read.
        Host.frames(main);
        assertEquals(View.VISIBLE, visibility(R.id.rl_main_settings));
        main.findViewById(R.id.iv_frag_settings_close_icon).performClick();
        // Closing settings alone leaves the popup open, so its close root is clicked too before
        // both are expected gone.
        main.findViewById(R.id.rl_main_fourpopup_close_root).performClick();
        Host.frames(main);
        assertEquals(View.GONE, visibility(R.id.rl_main_settings));
        assertEquals(View.GONE, visibility(R.id.rl_main_four_popup_menus_root));
    }

    @Test
    public void tabBarSwitchesTabsAndSwipeDownReturnsToTheMainMenu() throws Exception {
        // Opening a section swaps the main menu background for the tab bar.
        main.findViewById(R.id.rl_main_actions_wow_root).performClick();
        Host.frames(main);
        assertEquals(View.VISIBLE, visibility(R.id.rl_main_bottom_tabbar_root));
        assertEquals(View.GONE, visibility(R.id.rl_main_actions_background_root));

        main.findViewById(R.id.rl_main_bottom_tabbar_videos_root).performClick();
        Host.frames(main);
        assertEquals(View.VISIBLE, visibility(R.id.frag_root_videos));
        assertEquals(View.GONE, visibility(R.id.frag_root_wow));
        View cell = main.findViewById(R.id.rl_main_bottom_tabbar_videos_root);
        View indicator = main.findViewById(R.id.rl_main_bottom_tabbar_indicator);
        // The indicator must sit centred under the videos cell: a 100 px cell at x 200 with a 40
        // px indicator gives 200 + (100 - 40) / 2 = 230, within one pixel. The difference is
        // halved in integer math.
        assertEquals(cell.getX() + (cell.getWidth() - indicator.getWidth()) / 2, indicator.getX(), 1f);

        // a quick swipe down on the search icon
        View icon = main.findViewById(R.id.iv_main_top_search_open_icon);
        // All three events share one down time; the move and the up each come 10 ms and 100 px
        // later, a 200 px downward swipe over 20 ms.
        long time = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 105, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 10, 205, 0));
        // The swipe hides both the fragments root and the tab bar and brings the main menu back.
        Host.frames(main);
        assertEquals(View.GONE, visibility(R.id.rl_main_fragments_root));
        assertEquals(View.GONE, visibility(R.id.rl_main_bottom_tabbar_root));
        assertEquals(View.VISIBLE, visibility(R.id.rl_main_actions_background_root));
    }
}
