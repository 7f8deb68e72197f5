/*
 * Checks the now-playing panel by tapping podcast rows and driving its play, seek, previous, next
 * and share controls against Robolectric's media player. Setup opens the podcasts tab and waits
 * for the list adapter to hold its eleven rows from the content server, so tests can click rows by
 * position. Host.reset makes every stream 600000 ms long and ready at once, so durations and
 * remaining times are fixed. Seeks finish on the main looper, so the helpers idle it before
 * reading the played time.
 */
package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.gallanix.beherenow.model.PodCast;

/** A tapped podcast plays in the now-playing panel, with its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MainActivity main;
    /**
     * The podcasts list: position 1 opens episode 114, and positions 2 and 3 hold episodes 113 and
     * 112.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        main = Host.launch();
        main.findViewById(R.id.rl_main_actions_podcasts_root).performClick();
        // frames() finishes the tab's animation; the list then fills from the network, so waitFor
        // polls until all eleven rows are in.
        Host.frames(main);
        list = main.findViewById(R.id.lv_frag_podcasts_content);
        Host.waitFor(() -> list.getAdapter().getCount() == 11);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource id the drawable was created from, so icon swaps such as play and
        // pause compare as R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap, with the time a user's taps leave the player to finish seeking. */
    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idling runs the posted seek completion, so each later tap starts from a settled
        // position.
        Host.idle();
    }

    /** Lets the paused player finish seeking, then plays and pauses to read the played time. */
    private String playedAfterSeek() {
        // The first idle completes any pending seek. Play then pause refreshes the played-time
        // label from the player's position and leaves it paused for the next step.
        Host.idle();
        main.findViewById(R.id.iv_frag_now_playing_action_play).performClick();
        main.findViewById(R.id.iv_frag_now_playing_action_play).performClick();
        return text(R.id.txt_frag_now_playing_played_time);
    }

    private void waitUntilPlaying() throws Exception {
        // An enabled play button is taken as the sign that the stream has prepared and is playing.
        Host.waitFor(() -> main.findViewById(R.id.iv_frag_now_playing_action_play).isEnabled());
    }

    @Test
    public void tappedPodcastPlaysWithItsControls() throws Exception {
        View popupItem = main.findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent);
        // With nothing played yet the popup's now-playing entry is disabled; it is expected
        // enabled once playback starts.
        assertFalse(popupItem.isEnabled());

        // The panel shows at once, before the stream prepares, so the episode label is checked
        // before waiting.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_now_playing_root).getVisibility());
        assertEquals("Episode 114", text(R.id.txt_frag_now_playing_info_episode_number));
        waitUntilPlaying();
        assertTrue(popupItem.isEnabled());
        assertEquals(R.drawable.now_playing_pause, image(R.id.iv_frag_now_playing_action_play));

        // paused, 15 s forward and back; playing again shows where it stands
        main.findViewById(R.id.iv_frag_now_playing_action_play).performClick();
        assertEquals(R.drawable.now_playing_play, image(R.id.iv_frag_now_playing_action_play));
        tap(R.id.iv_frag_now_playing_action_forward);
        assertEquals("00:15", playedAfterSeek());
        tap(R.id.iv_frag_now_playing_action_forward);
        // Forward from 00:15 gives 00:30, and rewind brings it back to 00:15.
        tap(R.id.iv_frag_now_playing_action_rewind);
        assertEquals("00:15", playedAfterSeek());
        // Two rewinds from 00:15 would reach -00:15, yet the label must read 00:00, so rewinding
        // stops at the start.
        tap(R.id.iv_frag_now_playing_action_rewind);
        tap(R.id.iv_frag_now_playing_action_rewind);
        assertEquals("00:00", playedAfterSeek());

        // the user drags the seek bar to two minutes
        SeekBar seekBar = main.findViewById(R.id.sk_frag_now_playing_seekbar);
        // The seek bar's max equals the 600000 ms duration, so its progress is in milliseconds.
        assertEquals(600000, seekBar.getMax());
        // Calling the listener with fromUser true acts as the user's drag. 120000 ms shows as
        // 02:00 played and 600000 - 120000 = 480000 ms as 08:00 left.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120000, true);
        assertEquals("02:00", playedAfterSeek());
        assertEquals("08:00", text(R.id.txt_frag_now_playing_left_time));

        main.findViewById(R.id.iv_frag_now_playing_info_title_share).performClick();
        String shared = Host.sharedText(main);
        // The shared text is the episode line, then the audio url on the next line.
        assertTrue(shared, shared.matches("Ep. 114: .*\nhttp://.*/audio/ep114.mp3"));

        // hide the panel, then bring it back from the popup menu
        main.findViewById(R.id.rl_frag_now_playing_title_root).performClick();
        Host.frames(main);
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_now_playing_root).getVisibility());
        // The popup entry stays enabled after the panel is hidden, and clicking it shows the panel
        // again at once.
        popupItem.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_now_playing_root).getVisibility());
    }

    @Test
    public void previousAndNextMoveThroughTheEpisodes() throws Exception {
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntilPlaying();
        // the newest episode: only the previous (older) one is open
        assertEquals(R.drawable.prev_podcast, image(R.id.iv_frag_now_playing_actions_prev));
        // Episode 114 is the newest, so next shows its disabled drawable and the view itself is
        // disabled.
        assertEquals(R.drawable.next_podcast_disabled, image(R.id.iv_frag_now_playing_actions_next));
        assertFalse(main.findViewById(R.id.iv_frag_now_playing_actions_next).isEnabled());

        // Prev moves to the older episode 113 and re-enables next; the new stream must prepare
        // before next is tried.
        main.findViewById(R.id.iv_frag_now_playing_actions_prev).performClick();
        assertEquals("Episode 113", text(R.id.txt_frag_now_playing_info_episode_number));
        assertEquals(R.drawable.next_podcast_normal, image(R.id.iv_frag_now_playing_actions_next));
        waitUntilPlaying();

        main.findViewById(R.id.iv_frag_now_playing_actions_next).performClick();
        assertEquals("Episode 114", text(R.id.txt_frag_now_playing_info_episode_number));
    }

    @Test
    public void theEpisodeChosenLastPlaysAndPlaybackEndsWithTheScreen() throws Exception {
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntilPlaying();
        // The player is read from the fragment's private field so its shadow state can be checked
        // and made strict.
        final MediaPlayer player = ReflectionHelpers.getField(main.mFragNowPlaying, "mMediaPlayer");
        // as on a device, a call the player's state doesn't allow fails
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // episode 113's stream is slow to open, and the user moves on to 112 meanwhile
        final DataSource slow = DataSource.toDataSource(((PodCast) list.getItemAtPosition(2)).url);
        // The provider blocks only for episode 113's url, and only until the latch is released,
        // keeping that open pending while the user moves on.
        final CountDownLatch opened = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                if (source.equals(slow)) {
                    opened.await();
                }
            } catch (InterruptedException e) {
                // Rethrown unchecked because the provider's lambda can't throw
                // InterruptedException.
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        // Two prev clicks in a row: 114 to 113, whose open is held, then on to 112 before 113 has
        // finished.
        main.findViewById(R.id.iv_frag_now_playing_actions_prev).performClick();
        main.findViewById(R.id.iv_frag_now_playing_actions_prev).performClick();
        assertEquals("Episode 112", text(R.id.txt_frag_now_playing_info_episode_number));
        // Releasing the latch lets 113's late open finish. The wait then needs the player on 112's
        // source and playing, so the late open must not take over.
        opened.countDown();
        final DataSource chosen = DataSource.toDataSource(((PodCast) list.getItemAtPosition(3)).url);
        Host.waitFor(() -> chosen.equals(shadowOf(player).getDataSource()) && player.isPlaying());

        // Pausing, stopping and destroying the activity must release the player, leaving its
        // shadow in END.
        Host.mainController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void topEpisodeRowPlays() throws Exception {
        final ViewGroup top = main.findViewById(R.id.ll_podcast_header_top_episodes_root);
        // The header's top-episode row is filled later; waiting for four children avoids clicking
        // before it is built. Its first entry is episode 113.
        Host.waitFor(() -> top.getChildCount() == 4);
        top.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_now_playing_root).getVisibility());
        assertEquals("Episode 113", text(R.id.txt_frag_now_playing_info_episode_number));
        waitUntilPlaying();
    }
}
