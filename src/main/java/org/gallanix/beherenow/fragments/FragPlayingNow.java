/*
 * Runs a now-playing screen for podcasts. It shows the current episode's text and artwork, streams
 * its audio through a single MediaPlayer, and offers play/pause, 15-second skips, a seek bar,
 * sharing and stepping through a list. The host calls setPodCasts to hand over the list and
 * playSpecificPodCast to start an episode. That call stores the episode, refreshes the text and
 * list buttons and disables the controls, then prepares and starts the player on a background
 * task, which re-enables the controls on the UI thread. While audio plays,
 * primarySeekBarProgressUpdater reposts itself each second through mHandler, and onDestroy cancels
 * those posts and releases the player.
 */
package org.gallanix.beherenow.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.gallanix.beherenow.MainActivity;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.PodCast;

public class FragPlayingNow extends Fragment {

    /**
     * Inflated layout through which every view lookup and listener goes, so it must be set before
     * initControls and eventHandlers run.
     */
    private View rootView;
    private TextView mTxtPodCastTitle;
    private TextView mTxtPodCastEpisodeNumber;
    private TextView mTxtPodCastInfo;

    private SeekBar mSeekbar;
    /**
     * Length of the prepared media. The background task writes it after prepare succeeds, and the
     * UI thread reads it as the seek bar maximum and as the base for the time-left text. It stays
     * 0 until the first successful prepare.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * One player reused across episodes: each new episode stops and resets it rather than creating
     * another. It becomes null only in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Bound to the thread that creates it in initControls, the UI thread, so the once-a-second
     * progress refresh runs where views may be touched.
     */
    private Handler mHandler;

    /**
     * Private copy of the episode list built by setPodCasts; the prev and next buttons step
     * through it by index.
     */
    private ArrayList<PodCast> mArrPodCasts;
    /**
     * Episode last passed to playSpecificPodCast. The background task compares against it by
     * reference to tell whether its episode is still the wanted one.
     */
    private PodCast mCurrentPlayingPodcast;

    private ImageView mIvPrevPodCast;
    private ImageView mIvNextPodCast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView =  inflater.inflate(R.layout.frag_now_playing, container, false);
            initControls();
            initMediaPlayer();
            eventHandlers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void initControls() {
        mSeekbar = (SeekBar) rootView.findViewById(R.id.sk_frag_now_playing_seekbar);

        mHandler = new Handler();

        mTxtPodCastTitle = (TextView) rootView.findViewById(R.id.txt_frag_now_playing_info_title);
        mTxtPodCastTitle.setText("");
        mTxtPodCastTitle.setTypeface(Globals.gTfBentonsansRegular);

        mTxtPodCastEpisodeNumber = (TextView) rootView.findViewById(R.id.txt_frag_now_playing_info_episode_number);
        mTxtPodCastEpisodeNumber.setText("");
        mTxtPodCastEpisodeNumber.setTypeface(Globals.gTfBentonsansBook);

        mTxtPodCastInfo = (TextView) rootView.findViewById(R.id.txt_frag_now_playing_text);
        mTxtPodCastInfo.setText("");
        mTxtPodCastInfo.setTypeface(Globals.gTfBentonsansRegular);

        TextView txtFragNowPlayingTitle = (TextView) rootView.findViewById(R.id.txt_frag_now_playing_title);
        txtFragNowPlayingTitle.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        mIvPrevPodCast = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_actions_prev);
        mIvNextPodCast = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_actions_next);

        // No episode is chosen yet at this point, so both list buttons start disabled.
        procNextAndPrevButtons();
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });

        // Once playback ends, isPlaying is false, so the pending progress refresh does not repost
        // itself after this resets the icon and the activity flag.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ImageView ivPlay = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_action_play);
                ivPlay.setImageResource(R.drawable.now_playing_play);
                MainActivity.instance.setIsNowPlaying(false);
            }
        });
    }

    private void eventHandlers() {

        rootView.findViewById(R.id.iv_frag_now_playing_info_title_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // With no episode chosen, reading its fields throws; the catch only prints it,
                    // so nothing is shared.
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mCurrentPlayingPodcast.title + "\n" + mCurrentPlayingPodcast.url);
                    MainActivity.instance.startActivity(Intent.createChooser(shareIntent, "Share"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        rootView.findViewById(R.id.iv_frag_now_playing_action_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The toggle follows the player's own state. Only the start branch restarts
                    // the progress refresh, because a paused player stops the refresh chain by
                    // itself.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        ImageView ivPlay = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_action_play);
                        ivPlay.setImageResource(R.drawable.now_playing_play);
                    } else {
                        mMediaPlayer.start();
                        ImageView ivPlay = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_action_play);
                        ivPlay.setImageResource(R.drawable.now_playing_pause);
                        primarySeekBarProgressUpdater();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.iv_frag_now_playing_action_rewind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mCurrentPlayingPodcast == null) {
                        return;
                    }

                    // Example: at 10000 ms the new position clamps to 0 instead of going to -5000.
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    // Rewind 15 seconds
                    currentPosition = Math.max(0, currentPosition - (15 * 1000));
                    mMediaPlayer.seekTo(currentPosition);

                    // Update progress bar
                    primarySeekBarProgressUpdater();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.iv_frag_now_playing_action_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mCurrentPlayingPodcast == null) {
                        return;
                    }

                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    // The seek is capped at the duration. For example, at 290000 of 300000 ms it
                    // goes to 300000, not 305000.
                    currentPosition = Math.min(mMediaPlayer.getDuration(), currentPosition + (15 * 1000));
                    mMediaPlayer.seekTo(currentPosition);
                    primarySeekBarProgressUpdater();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.rl_frag_now_playing_title_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title bar asks the activity to hide this screen.
                MainActivity.instance.hideFragPlayingNow();
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The refresher's setProgress also fires this
                // callback, with fromUser false, and seeking on that would feed back into itself.
                // Progress maps straight to milliseconds because the maximum is set to the
                // duration.
                if (fromUser) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(progress);

                        // Update progress bar
                        primarySeekBarProgressUpdater();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Swallow clicks so they don't reach views underneath
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            }
        });

        mIvPrevPodCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mArrPodCasts == null || mArrPodCasts.size() == 0) {
                    return;
                }

                if (mCurrentPlayingPodcast == null) {
                    return;
                }

                // The lookup uses the list's equality test against the stored episode; -1 means it
                // is not in the list.
                int currentSelectedIndex = mArrPodCasts.indexOf(mCurrentPlayingPodcast);

                if (currentSelectedIndex == -1) {
                    // Current podcast isn't in the list, click prev loads the first one
                    playSpecificPodCast(mArrPodCasts.get(0));
                } else if (currentSelectedIndex < mArrPodCasts.size() - 1) {
                    // Prev moves to index + 1, toward the end of the list, and does nothing at the
                    // last index.
                    playSpecificPodCast(mArrPodCasts.get(currentSelectedIndex + 1));
                }
            }
        });

        mIvNextPodCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mArrPodCasts == null || mArrPodCasts.size() == 0) {
                    return;
                }

                if (mCurrentPlayingPodcast == null) {
                    return;
                }

                // The same lookup as in prev, but this button steps the other way.
                int currentSelectedIndex = mArrPodCasts.indexOf(mCurrentPlayingPodcast);

                if (currentSelectedIndex == -1) {
                    // Current podcast isn't in the list, click next loads the first one
                    playSpecificPodCast(mArrPodCasts.get(0));
                } else if (currentSelectedIndex > 0) {
                    // Next moves to index - 1 and does nothing at index 0, where
                    // procNextAndPrevButtons also disables it.
                    playSpecificPodCast(mArrPodCasts.get(currentSelectedIndex - 1));
                }
            }
        });
    }

    /**
     * Replaces the list with a copy of the given one. Null or empty input leaves an empty list,
     * not null, so prev and next then return early. The button states are not refreshed here; that
     * happens on the next playSpecificPodCast.
     */
    public void setPodCasts(ArrayList<PodCast> podCasts) {
        if (mArrPodCasts != null) {
            mArrPodCasts.clear();
        }

        mArrPodCasts = new ArrayList<PodCast>();

        if (podCasts == null || podCasts.size() <= 0) {
            return;
        }

        mArrPodCasts.addAll(podCasts);
    }

    public void playSpecificPodCast(PodCast podCast) {

        try {
            // The episode is stored before the task starts. A task for an earlier episode that
            // finishes prepare later then sees the mismatch and stops before starting playback.
            setSpecificPodCast(podCast);

            displayPodCastInfo(podCast);
            procNextAndPrevButtons();

            // Recreates the player if onDestroy released it.
            if (mMediaPlayer == null) {
                initMediaPlayer();
            }

            // Both times read 00:00 until the new media is prepared and the refresher runs.
            TextView txtPlayedTime = (TextView) rootView.findViewById(R.id.txt_frag_now_playing_played_time);
            txtPlayedTime.setText("00:00");

            TextView txtLeftTime =  (TextView) rootView.findViewById(R.id.txt_frag_now_playing_left_time);
            txtLeftTime.setText("00:00");

            ImageView ivPlay = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_action_play);
            ivPlay.setImageResource(R.drawable.now_playing_play);

            // Disable buttons and seekbar while the data loads
            mSeekbar.setEnabled(false);
            // Keeping these disabled stops taps from reaching the player while it is being reset
            // and prepared.
            rootView.findViewById(R.id.iv_frag_now_playing_action_play).setEnabled(false);
            rootView.findViewById(R.id.iv_frag_now_playing_action_forward).setEnabled(false);
            rootView.findViewById(R.id.iv_frag_now_playing_action_rewind).setEnabled(false);


            // prepare() blocks while buffering, so it runs off the UI thread, and so do stop()
            // and reset(): tasks run one at a time, so they never meet an earlier podcast's
            // prepare. Views are only touched inside runOnUiThread.
            AsyncTask<PodCast, Void, Void> initTask = new AsyncTask<PodCast, Void, Void>() {
                @Override
                protected Void doInBackground(PodCast... podCasts) {
                    try {
                        // With no argument the task ends at once and the controls stay disabled.
                        if (podCasts == null || podCasts.length < 1) {
                            return null;
                        }

                        PodCast podCast = podCasts[0];
                        // Stopping and resetting return the player to its idle state, whatever it
                        // held before, so that a new data source can be set.
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        // If setDataSource or prepare throws, the seek bar and buttons stay
                        // disabled and a message says the podcast can't be played.
                        mMediaPlayer.setDataSource(podCast.url);

                        mMediaPlayer.prepare(); // might take long! (for buffering, etc)
                        // A podcast chosen meanwhile has its own task next, so this one stops here.
                        if (podCast != mCurrentPlayingPodcast) {
                            return null;
                        }
                        // The duration is read only once prepare has finished; read earlier, it
                        // would not yet be known.
                        mediaFileLengthInMilliseconds = mMediaPlayer.getDuration(); // length of the media in milliseconds

                        // The activity is flagged as playing just before start; the completion
                        // listener clears the flag again.
                        MainActivity.instance.setIsNowPlaying(true);
                        mMediaPlayer.start();
                        // All view changes from this background thread go through runOnUiThread.
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting progress bar as the length of the media
                                mSeekbar.setMax(mediaFileLengthInMilliseconds);
                                mSeekbar.setEnabled(true);
                                rootView.findViewById(R.id.iv_frag_now_playing_action_play).setEnabled(true);
                                rootView.findViewById(R.id.iv_frag_now_playing_action_forward).setEnabled(true);
                                rootView.findViewById(R.id.iv_frag_now_playing_action_rewind).setEnabled(true);

                                ((ImageView) rootView.findViewById(R.id.iv_frag_now_playing_action_play)).setImageResource(R.drawable.now_playing_pause);
                                
                                // Starts the once-a-second refresh chain for the new episode.
                                primarySeekBarProgressUpdater();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The failure message is shown on the UI thread; the controls stay
                        // disabled.
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.instance, "This podcast can't be played right now.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    return null;
                }
            };
            initTask.execute(podCast);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The player and its progress updates end with the fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Button states mirror the stepping directions: next goes to index - 1 and prev to index + 1.
     * For example, in a list of 3 with the current episode at index 2, prev is disabled and next
     * is enabled, leading to index 1.
     */
    private void procNextAndPrevButtons() {
        if (mCurrentPlayingPodcast == null || mArrPodCasts == null || mArrPodCasts.size() == 0) {
            mIvPrevPodCast.setEnabled(false);
            mIvPrevPodCast.setImageResource(R.drawable.prev_podcast_disabled);
            mIvNextPodCast.setEnabled(false);
            mIvNextPodCast.setImageResource(R.drawable.next_podcast_disabled);
            return;
        }

        int currentSelectedIndex = mArrPodCasts.indexOf(mCurrentPlayingPodcast);
        if (currentSelectedIndex == -1) { // Current podcast isn't in the list: only prev is enabled
            mIvPrevPodCast.setEnabled(true);
            mIvPrevPodCast.setImageResource(R.drawable.prev_podcast);
            mIvNextPodCast.setEnabled(false);
            mIvNextPodCast.setImageResource(R.drawable.next_podcast_disabled);
            return;
        }

        if (currentSelectedIndex == 0) { // First in the list. Disable the next now
            mIvPrevPodCast.setEnabled(true);
            mIvPrevPodCast.setImageResource(R.drawable.prev_podcast);
            mIvNextPodCast.setEnabled(false);
            mIvNextPodCast.setImageResource(R.drawable.next_podcast_disabled);
        } else if (currentSelectedIndex == mArrPodCasts.size() - 1) { // Disable prev as this is the last one now
            mIvPrevPodCast.setEnabled(false);
            mIvPrevPodCast.setImageResource(R.drawable.prev_podcast_disabled);
            mIvNextPodCast.setEnabled(true);
            mIvNextPodCast.setImageResource(R.drawable.next_podcast_normal);
        } else { // Enable both now
            mIvPrevPodCast.setEnabled(true);
            mIvPrevPodCast.setImageResource(R.drawable.prev_podcast);
            mIvNextPodCast.setEnabled(true);
            mIvNextPodCast.setImageResource(R.drawable.next_podcast_normal);
        }
    }

    private void setSpecificPodCast(PodCast podCast) {
        mCurrentPlayingPodcast = podCast;
    }

    private void displayPodCastInfo(PodCast pc) {
        // A null episode leaves the earlier text and artwork in place.
        if (pc == null) {
            return;
        }

        mTxtPodCastTitle.setText(pc.title);
        mTxtPodCastEpisodeNumber.setText("Episode " + pc.episodeNumberString);
        mTxtPodCastInfo.setText(pc.description);


        ImageView ivPodCastImage = (ImageView) rootView.findViewById(R.id.iv_frag_now_playing_image);
        // Picasso fetches the artwork in the background and sets it into the view once it arrives.
        Picasso.get().load(pc.imageUrl).into(ivPodCastImage);
    }

    /**
     * Times are in milliseconds. Example: position 125000 of 300000 shows played 02:05 (125000 /
     * 60000 = 2 min, 5000 / 1000 = 5 s) and left 02:55 (175000 ms left).
     */
    private void primarySeekBarProgressUpdater() {
        int progress = mMediaPlayer.getCurrentPosition();
        mSeekbar.setProgress(progress);

        // millis first holds the part of the position beyond whole minutes; it is reused below for
        // the remainder of the time left.
        int millis = progress % 60000;
        int minutesPassed = progress / 60000;
        int seconds = millis / 1000;
        // The time left is measured against the duration stored by the background task, not one
        // read fresh from the player.
        int millisLeft = mediaFileLengthInMilliseconds - progress;
        millis = millisLeft % 60000;

        TextView txtPlayedTime = (TextView) rootView.findViewById(R.id.txt_frag_now_playing_played_time);
        txtPlayedTime.setText(String.format("%02d:%02d", minutesPassed, seconds));
        // Update played text

        int minutesLeft = millisLeft / 60000;
        seconds = millis / 1000;

        TextView txtLeftTime =  (TextView) rootView.findViewById(R.id.txt_frag_now_playing_left_time);
        txtLeftTime.setText(String.format("%02d:%02d", minutesLeft, seconds));
        // Update left text

        if (mMediaPlayer.isPlaying()) {
            Runnable nextUpdate = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            mHandler.postDelayed(nextUpdate,1000);
        }
    }
}
