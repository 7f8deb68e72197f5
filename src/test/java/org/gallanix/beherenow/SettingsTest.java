package org.gallanix.beherenow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.gallanix.beherenow.global.Configuration;

/** The five push switches show the stored states and save a change at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void switchesShowStoredStatesAndSaveATurnAtOnce() throws Exception {
        BeHereNowApplication.config.savePushStatusVideos(false);
        MainActivity main = Host.launch();
        main.findViewById(R.id.rl_main_bottom_menu_buttons_icons_root).performClick();
        main.findViewById(R.id.rl_main_fourpopup_menus_settings_parent).performClick();
        Host.frames(main);

        Switch videos = main.findViewById(R.id.sw_frag_settings_videos);
        Switch events = main.findViewById(R.id.sw_frag_settings_events);
        assertTrue(((Switch) main.findViewById(R.id.sw_frag_settings_wow)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.sw_frag_settings_articles)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.sw_frag_settings_podcasts)).isChecked());
        assertFalse(videos.isChecked());
        assertTrue(events.isChecked());

        tap(videos);
        tap(events);
        Configuration stored = new Configuration(main.getSharedPreferences("beherenow", Context.MODE_PRIVATE));
        assertTrue(stored.getPushStatusVideos());
        assertFalse(stored.getPushStatusEvents());
    }
}
