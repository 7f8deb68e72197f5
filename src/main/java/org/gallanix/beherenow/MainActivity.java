/*
 * Hosts the app's single screen. After a timed intro it fades in a main actions panel whose four
 * entries, like the bottom tab bar, switch between four content fragments declared in the layout.
 * Search, settings, now-playing and push panels are laid over that content. Views are looked up
 * once in initControls and then shown or hidden through fade, slide and scale animations, and the
 * animations' end callbacks set the final visibility. On each resume, Globals.gPushType and
 * Globals.gPushExtraParam pick a content kind and an item for the push panel; the cached Globals
 * lists are fetched through CommunicationAPIManager when empty.
 */
package org.gallanix.beherenow;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.fragments.FragPlayingNow;
import org.gallanix.beherenow.fragments.FragPushView;
import org.gallanix.beherenow.fragments.FragSearch;
import org.gallanix.beherenow.fragments.FragSettings;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;
import org.gallanix.beherenow.model.Wisdom;
import org.gallanix.beherenow.model.comm.ResponseDelegate;
import org.gallanix.beherenow.util.OnSwipeTouchListener;

/**
 * BeHereNow main activity class
 */
public class MainActivity extends FragmentActivity {

    //---
    public static MainActivity instance;
    /**
     * Request codes handed to requestPermissions and compared again in onRequestPermissionsResult.
     * Each code stands for exactly one permission, so the two values must stay distinct for the
     * result branches to tell the requests apart.
     */
    public static int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Set to true in onResume and back to false in onPause, so it reports whether this activity is
     * currently in the foreground.
     */
    public boolean mIsRunning = false;

    /**
     * Fade length in milliseconds shared by the search, settings, tab bar and fragment
     * transitions. The intro fades use the resource defaults, and the push panel and overlay
     * images set their own durations.
     */
    private final long MAIN_SEARCH_FADE_ANIMATION_DURATION = 500;
    /**
     * Roots of the panels stacked on the main screen. initControls finds each one once, and most
     * of them are hidden straight away until an animation reveals them.
     */
    private RelativeLayout mRlSearchFragmentRoot;
    private RelativeLayout mRlMainActionsRoot;
    private RelativeLayout mRlCenterBeHereNowLabelRoot;
    private RelativeLayout mRlMainSearchIconRoot;
    private RelativeLayout mRlMainBottomMenuIconRoot;
    private RelativeLayout mRlMainMenusRoot;
    private View mRlIntroRoot;
    private View mRlFourPopupMenusRoot;
    /**
     * Inner container of the popup menu. It receives the scale-up and scale-down animations, while
     * mRlFourPopupMenusRoot receives the fades and the final visibility changes.
     */
    private View mLlFourPopupMenusParent;
    private RelativeLayout mRlFragmentsRoot;
    /**
     * Title row above the content. It is made INVISIBLE together with the search icon row while
     * search or the player covers the screen.
     */
    private RelativeLayout mRlFragmentsTopTitleRoot;

    private TextView textViewCopyRight;

    /**
     * Bottom tab bar. It starts INVISIBLE so that it is laid out and its tabs get real widths, and
     * it becomes GONE after the first layout pass.
     */
    private RelativeLayout mRlTabbarRoot;

    private RelativeLayout mRlTabbarWowRoot;
    private RelativeLayout mRlTabbarArticlesRoot;
    private RelativeLayout mRlTabbarVideosRoot;
    private RelativeLayout mRlTabbarPodcastsRoot;
    /**
     * Marker slid horizontally under the selected tab by Globals.AnimationMoveToX.
     */
    private RelativeLayout mRlTabbarIndicator;

    //---
    private int mMainActionsRootVisibility;
    //---
    /*
    * 0 : wow
    * 1 : articles
    * 2 : videos
    * 3 : podcasts
    * */
    private int m_nCurrentTab;
    /**
     * Width in pixels of the wow tab root, captured by the global layout listener. It is used for
     * all four tabs when centring the indicator, so the tabs are treated as equal in width. It
     * stays 0 until the first layout pass has run.
     */
    private int m_nMainTabbarIconWidth;

    //---
    private ArrayList<Fragment> mArrFragments;
    //---
    private RelativeLayout mRlFragSettingsRoot;

    //---
    private RelativeLayout mRlFragPushViewRoot;

    //--- main now playing view
    private RelativeLayout mRlFragNowPlayingRoot;
    /**
     * Player fragment placed in now_playing_container during onCreate. It is kept for the whole
     * life of the activity, and playPodCast ignores calls while it is null.
     */
    public FragPlayingNow mFragNowPlaying;
    /**
     * Holds the last value given to setIsNowPlaying and decides whether the popup's now-playing
     * entry is enabled.
     */
    private boolean mFlagIsNowPlaying = false;

    //---
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super call
        super.onCreate(savedInstanceState);

        // setting singleton instance
        instance = this;

        // main view
        setContentView(R.layout.activity_main);

        //---
        checkPermissions();

        // current tabbar
        m_nCurrentTab = -1;

        // controls
        initControls();

        // event handling
        eventHandlers();

        // run initial animations
        runInitialAnimations();
        // The click runs through the wow tab's listener. That listener moves the indicator and
        // calls handleFooterTabbar with the wow index, which shows the wow fragment because
        // m_nCurrentTab was just set to -1. The indicator offset uses m_nMainTabbarIconWidth,
        // which is still 0 here because no layout pass runs during onCreate. The explicit
        // handleFooterTabbar call that follows then returns at once, since the tab is already
        // current.
        mRlTabbarWowRoot.performClick();

        // btn event
        handleFooterTabbar(Define.TABBAR_INDEX_WOW);

        // now playing
        mFragNowPlaying = new FragPlayingNow();
        // The player fragment is attached only once, here. showFragPlayingNow and
        // hideFragPlayingNow only animate its container and never replace the fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.now_playing_container, mFragNowPlaying);
        transaction.commit();
        // Starts with nothing playing, which disables the popup's now-playing entry and dims it
        // until setIsNowPlaying(true) is called.
        setIsNowPlaying(false);
    }

    //--- initialize controls
    private void initControls() {

        //---
        textViewCopyRight = (TextView) findViewById(R.id.textViewCopyRight);
        textViewCopyRight.setText(getResources().getString(R.string.copy_right) + " " + Calendar.getInstance().get(Calendar.YEAR));
        textViewCopyRight.setTypeface(Globals.gTfBentonsansRegular);

        //--- find intro root view
        mRlIntroRoot = findViewById(R.id.rl_main_intro_root);

        //--- find four popup menus root view
        mRlFourPopupMenusRoot = findViewById(R.id.rl_main_four_popup_menus_root);
        // The popup menu starts hidden and is opened only by the bottom menu button.
        mRlFourPopupMenusRoot.setVisibility(View.GONE);
        mLlFourPopupMenusParent = findViewById(R.id.ll_main_fourpopup_menus_parent);

        //--- find fragment search view
        mRlSearchFragmentRoot = (RelativeLayout) findViewById(R.id.rl_main_search_root);
        mRlSearchFragmentRoot.setVisibility(View.GONE);

        //--- tabbar
        mRlTabbarIndicator = (RelativeLayout) findViewById(R.id.rl_main_bottom_tabbar_indicator);
        mRlTabbarWowRoot = (RelativeLayout) findViewById(R.id.rl_main_bottom_tabbar_wow_root);
        mRlTabbarArticlesRoot = (RelativeLayout) findViewById(R.id.rl_main_bottom_tabbar_articles_root);
        mRlTabbarVideosRoot = (RelativeLayout) findViewById(R.id.rl_main_bottom_tabbar_videos_root);
        mRlTabbarPodcastsRoot = (RelativeLayout) findViewById(R.id.rl_main_bottom_tabbar_podcasts_root);
        mRlTabbarRoot = (RelativeLayout) findViewById(R.id.rl_main_bottom_tabbar_root);
        // INVISIBLE rather than GONE, because an INVISIBLE view still takes part in layout and so
        // the wow tab receives a measurable width.
        mRlTabbarRoot.setVisibility(View.INVISIBLE);
        // This listener stays registered and runs after every layout pass. Each run refreshes the
        // tab width, but it switches the bar to GONE only while the bar is INVISIBLE. This class
        // never sets the bar to INVISIBLE again, so that switch happens on the first pass alone.
        mRlTabbarWowRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                // The view is looked up again by id instead of through mRlTabbarWowRoot; both
                // refer to the same view.
                m_nMainTabbarIconWidth = findViewById(R.id.rl_main_bottom_tabbar_wow_root).getWidth();
                if (mRlTabbarRoot.getVisibility() == View.INVISIBLE)
                    mRlTabbarRoot.setVisibility(View.GONE);
            }
        });

        //--- find four fragments root view
        mRlFragmentsRoot = (RelativeLayout) findViewById(R.id.rl_main_fragments_root);
        // The content fragments stay hidden until a main action or a tab reveals them through
        // presentFragmentsWithAnimation.
        mRlFragmentsRoot.setVisibility(View.GONE);

        //--- find four menus action root view
        mRlMainActionsRoot = (RelativeLayout) findViewById(R.id.rl_main_actions_background_root);
        mRlMainActionsRoot.setVisibility(View.GONE);

        //--- find center label root view
        mRlCenterBeHereNowLabelRoot = (RelativeLayout) findViewById(R.id.rl_main_actions_center_root);
        mRlCenterBeHereNowLabelRoot.setVisibility(View.GONE);

        //--- find main search icon root view
        mRlMainSearchIconRoot = (RelativeLayout) findViewById(R.id.rl_main_top_search_icons_root);
        mRlMainSearchIconRoot.setVisibility(View.GONE);

        //--- find main menu icon root view
        mRlMainBottomMenuIconRoot = (RelativeLayout) findViewById(R.id.rl_main_bottom_menu_buttons_icons_root);
        mRlMainBottomMenuIconRoot.setVisibility(View.GONE);

        //--- find main menu root view
        mRlMainMenusRoot = (RelativeLayout) findViewById(R.id.rl_main_actions_menu_root);
        mRlMainMenusRoot.setVisibility(View.GONE);

        //--- find now playing root view
        mRlFragNowPlayingRoot = (RelativeLayout) findViewById(R.id.rl_main_now_playing_root);
        mRlFragNowPlayingRoot.setVisibility(View.GONE);

        //--- find main top title root
        mRlFragmentsTopTitleRoot = (RelativeLayout) findViewById(R.id.rl_main_top_title);

        // Settings start hidden; showSettingsView fills and reveals this root.
        mRlFragSettingsRoot = (RelativeLayout) findViewById(R.id.rl_main_settings);
        mRlFragSettingsRoot.setVisibility(View.GONE);

        //---
        mRlFragPushViewRoot = (RelativeLayout) findViewById(R.id.rl_main_pushview_root);
        // The push panel starts hidden; handlePushView, called from onResume, decides whether to
        // show it.
        mRlFragPushViewRoot.setVisibility(View.GONE);

        //--- main four fragments initialize
        initFragments();

        // font handling
        initFonts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared again in onPause.
        mIsRunning = true;
        // Runs on every resume, not only the first one, so whatever Globals.gPushType holds at
        // that moment decides the push panel, including when the user returns from the background.
        handlePushView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsRunning = false;
    }

    public void handlePushView() {

        Log.d("debuglog", "Globals.gPushType : " + Globals.gPushType);

        try {

            // A value of -1 means no push is pending, and the panel is hidden. Each known content
            // type is honoured only when its push switch in BeHereNowApplication.config is on;
            // otherwise the pending type and extra parameter are reset to -1 and null, and the
            // panel is hidden. Any other value also just hides the panel.
            if (Globals.gPushType == -1) {
                // Visibility changes go through runOnUiThread so this method may be called from
                // any thread; when it is already on the UI thread, the runnable runs at once.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mRlFragPushViewRoot.setVisibility(View.GONE);
                        } catch (Exception pme) {
                            pme.printStackTrace();
                        }
                    }
                });
            }
            else if (Globals.gPushType == Define.TABBAR_INDEX_WOW) {
                // Only the disabled branches reset gPushType and gPushExtraParam in this method.
                // When a switch is on, the pending push stays recorded after the panel is built.
                if (BeHereNowApplication.config.getPushStatusWow()) {
                    handleWowPushView();
                }
                else {
                    Globals.gPushType = -1;
                    Globals.gPushExtraParam = null;

                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                mRlFragPushViewRoot.setVisibility(View.GONE);
                            } catch (Exception pme) {
                                pme.printStackTrace();
                            }
                        }
                    });
                }
            }
            else if (Globals.gPushType == Define.TABBAR_INDEX_ARTICLES) {
                if (BeHereNowApplication.config.getPushStatusArticles()) {
                    handleArticlePushView();
                }
                else {
                    Globals.gPushType = -1;
                    Globals.gPushExtraParam = null;

                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                mRlFragPushViewRoot.setVisibility(View.GONE);
                            } catch (Exception pme) {
                                pme.printStackTrace();
                            }
                        }
                    });
                }
            }

            else if (Globals.gPushType == Define.TABBAR_INDEX_VIDEOS) {
                if (BeHereNowApplication.config.getPushStatusVideos()) {
                    handleVideoPushView();
                }
                else {
                    Globals.gPushType = -1;
                    Globals.gPushExtraParam = null;

                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                mRlFragPushViewRoot.setVisibility(View.GONE);
                            } catch (Exception pme) {
                                pme.printStackTrace();
                            }
                        }
                    });
                }
            }

            else if (Globals.gPushType == Define.TABBAR_INDEX_PODCASTS) {
                if (BeHereNowApplication.config.getPushStatusPodcasts()) {
                    handlePodCastPushView();
                }
                else {
                    Globals.gPushType = -1;
                    Globals.gPushExtraParam = null;

                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                mRlFragPushViewRoot.setVisibility(View.GONE);
                            } catch (Exception pme) {
                                pme.printStackTrace();
                            }
                        }
                    });
                }
            }

            else {
                // An unknown type hides the panel but leaves gPushType and gPushExtraParam
                // unchanged.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            mRlFragPushViewRoot.setVisibility(View.GONE);
                        } catch (Exception pme) {
                            pme.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePodCastPushView() {
        try {
            // Builds the podcast push panel on the UI thread. With no cached podcasts it calls
            // loadPodCasts(true), and that call's success callback builds the panel once data
            // arrives. With cached podcasts it picks one right away.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        if (Globals.gPodCasts == null || Globals.gPodCasts.size() == 0) {
                            loadPodCasts(true);
                        }
                        else {
                            // A null or empty extra parameter means no specific episode was named,
                            // so the first cached podcast is shown.
                            if (Globals.gPushExtraParam == null || Globals.gPushExtraParam.isEmpty()) {
                                // A new FragPushView replaces whatever pushview_container holds,
                                // so only one push item is on screen at a time.
                                FragPushView frag = new FragPushView();
                                frag.setLastPushObject(Globals.gPodCasts.get(0));

                                //---
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                // The explicit 500 ms overrides whatever duration the fade_in
                                // resource defines.
                                animation.setDuration(500);

                                //---
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.pushview_container, frag);
                                transaction.commit();

                                //---
                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                mRlFragPushViewRoot.startAnimation(animation);
                            }
                            else {
                                // Linear search for the podcast whose episodeNumberString exactly
                                // equals the extra parameter. A parameter "42" matches an episode
                                // string "42" but not "042". Podcasts with a null episode string
                                // are skipped.
                                PodCast found = null;
                                for (PodCast podCast : Globals.gPodCasts) {
                                    if (podCast.episodeNumberString != null) {
                                        if (podCast.episodeNumberString.equals(Globals.gPushExtraParam)) {
                                            found = podCast;
                                            break;
                                        }
                                    }
                                }

                                // With no match, the first cached podcast is used, so the panel
                                // still appears whenever the list is non-empty.
                                if (found == null) {
                                    found = Globals.gPodCasts.get(0);
                                }

                                FragPushView frag = new FragPushView();
                                frag.setLastPushObject(found);

                                //---
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                animation.setDuration(500);

                                //---
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.pushview_container, frag);
                                transaction.commit();

                                //---
                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                mRlFragPushViewRoot.startAnimation(animation);
                            }
                        }

                    } catch (Exception pme) {
                        pme.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVideoPushView() {
        try {
            // Follows the same flow as the podcast case, but reads Globals.gVideos, fetches
            // through loadVideo(true) when that list is empty, and matches by URL.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        if (Globals.gVideos == null || Globals.gVideos.size() == 0) {
                            loadVideo(true);
                        }
                        else {
                            if (Globals.gPushExtraParam == null || Globals.gPushExtraParam.isEmpty()) {
                                FragPushView frag = new FragPushView();
                                frag.setLastPushObject(Globals.gVideos.get(0));

                                //---
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                animation.setDuration(500);

                                //---
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.pushview_container, frag);
                                transaction.commit();

                                //---
                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                mRlFragPushViewRoot.startAnimation(animation);
                            }
                            else {
                                String extraSubUrl = "";
                                try {
                                    extraSubUrl = Globals.gPushExtraParam.substring(Globals.gPushExtraParam.indexOf("://") + 3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Article found = null;
                                for (Article article : Globals.gVideos) {
                                    // Videos with a null or empty URL are skipped. Every other URL
                                    // is cut the same way, and a cut that throws skips only that
                                    // video.
                                    if (article.url != null && !article.url.isEmpty()) {
                                        try {
                                            String subUrl = article.url.substring(article.url.indexOf("://") + 3);
                                            if (subUrl.equals(extraSubUrl )) {
                                                found = article;
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // With no URL match, the first cached video is shown.
                                if (found == null) {
                                    found = Globals.gVideos.get(0);
                                }

                                FragPushView frag = new FragPushView();
                                frag.setLastPushObject(found);

                                //---
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                animation.setDuration(500);

                                //---
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.pushview_container, frag);
                                transaction.commit();

                                //---
                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                mRlFragPushViewRoot.startAnimation(animation);
                            }
                        }

                    } catch (Exception pme) {
                        pme.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleArticlePushView() {
        try {
            // Same flow for articles, fetching through loadArticle(true) when Globals.gArticles is
            // null or empty.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        if (Globals.gArticles == null || Globals.gArticles.size() == 0) {
                            loadArticle(true);
                        }
                        else {
                            if (Globals.gPushExtraParam == null || Globals.gPushExtraParam.isEmpty()) {
                                FragPushView frag = new FragPushView();
                                frag.setLastPushObject(Globals.gArticles.get(0));

                                //---
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                animation.setDuration(500);

                                //---
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.pushview_container, frag);
                                transaction.commit();

                                //---
                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                mRlFragPushViewRoot.startAnimation(animation);
                            }
                            else {
                                Article found = null;
                                for (Article article : Globals.gArticles) {
                                    if (article.url != null) {
                                        if (article.url.equals(Globals.gPushExtraParam)) {
                                            found = article;
                                            break;
                                        }
                                    }
                                }

                                if (found == null) {
                                    found = Globals.gArticles.get(0);
                                }

                                FragPushView frag = new FragPushView();
                                frag.setLastPushObject(found);

                                //---
                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                animation.setDuration(500);

                                //---
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.pushview_container, frag);
                                transaction.commit();

                                //---
                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                mRlFragPushViewRoot.startAnimation(animation);
                            }
                        }

                    } catch (Exception pme) {
                        pme.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleWowPushView() {
        try {
            // Wisdom pushes select no particular item. gPushExtraParam is ignored and the first
            // cached wisdom is shown, or loadWow(true) fetches the list first when it is empty.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        if (Globals.gWisdoms == null || Globals.gWisdoms.size() == 0) {
                            loadWow(true);
                        }
                        else {
                            FragPushView frag = new FragPushView();
                            frag.setLastPushObject(Globals.gWisdoms.get(0));

                            //---
                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                            animation.setDuration(500);

                            //---
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.pushview_container, frag);
                            transaction.commit();

                            //---
                            mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                            mRlFragPushViewRoot.startAnimation(animation);
                        }

                    } catch (Exception pme) {
                        pme.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFragPushView() {
        // Fades the push panel out over 500 ms. The panel becomes GONE only in onAnimationEnd so
        // the fade stays visible, and until then the panel still receives touches.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRlFragPushViewRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlFragPushViewRoot.startAnimation(animation);
    }

    //--- set fonts
    private void initFonts() {
        // set main actions fonts
        TextView tvWowLabel = (TextView) findViewById(R.id.txt_main_actions_wow_label);
        // The labels of the four main actions use one typeface from Globals, and their index
        // numbers use another in bold. The bottom tab bar below repeats the same split.
        tvWowLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvArticlesLabel = (TextView) findViewById(R.id.txt_main_actions_articles_label);
        tvArticlesLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvPodcastsLabel = (TextView) findViewById(R.id.txt_main_actions_podcasts_label);
        tvPodcastsLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvVideosLabel = (TextView) findViewById(R.id.txt_main_actions_videos_label);
        tvVideosLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvWowIndex = (TextView) findViewById(R.id.txt_main_actions_wow_index);
        tvWowIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvArticlesIndex = (TextView) findViewById(R.id.txt_main_actions_articles_index);
        tvArticlesIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvPodcastsIndex = (TextView) findViewById(R.id.txt_main_actions_podcasts_index);
        tvPodcastsIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvVideosIndex = (TextView) findViewById(R.id.txt_main_actions_videos_index);
        tvVideosIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvTitle = (TextView) findViewById(R.id.txt_main_actions_beherenow_title);
        tvTitle.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvTitle1 = (TextView) findViewById(R.id.txt_main_actions_beherenow_title_1);
        tvTitle1.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        //---
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tvTitle.measure(widthSpec, heightSpec);
        int textViewHeight = tvTitle.getMeasuredHeight();

        //---
        int[] colors = {this.getResources().getColor(R.color.intro_text_color_1), this.getResources().getColor(R.color.intro_text_color_2)};
        float[] position = {0, 1};
        // You can change the Shader tile mode
        Shader.TileMode tile_mode = Shader.TileMode.CLAMP;

        //--- vertical gradient over the title height
        LinearGradient lin_grad = new LinearGradient(0, 0, 0, textViewHeight, colors, position, tile_mode);

        //---
        tvTitle.getPaint().setShader(lin_grad);

        //---
        // The second title reuses the shader sized from the first title, so both share the same
        // gradient height.
        tvTitle1.getPaint().setShader(lin_grad);

        // bottom tabbar
        // set bottom tabbar labels
        TextView tvBottomWowIndex = (TextView) findViewById(R.id.txt_main_bottom_tabbar_wow_index);
        // The bottom tab bar uses the same split: bold index numbers in one typeface and labels in
        // the other.
        tvBottomWowIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvBottomArticlesIndex = (TextView) findViewById(R.id.txt_main_bottom_tabbar_articles_index);
        tvBottomArticlesIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvBottomPodcastsIndex = (TextView) findViewById(R.id.txt_main_bottom_tabbar_podcasts_index);
        tvBottomPodcastsIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvBottomVideosIndex = (TextView) findViewById(R.id.txt_main_bottom_tabbar_videos_index);
        tvBottomVideosIndex.setTypeface(Globals.gTfDidot, Typeface.BOLD);

        TextView tvBottomWowLabel = (TextView) findViewById(R.id.txt_main_bottom_tabbar_wow_label);
        tvBottomWowLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvBottomArticlesLabel = (TextView) findViewById(R.id.txt_main_bottom_tabbar_articles_label);
        tvBottomArticlesLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvBottomPodcastsLabel = (TextView) findViewById(R.id.txt_main_bottom_tabbar_podcasts_label);
        tvBottomPodcastsLabel.setTypeface(Globals.gTfBentonsansBook);

        TextView tvBottomVideosLabel = (TextView) findViewById(R.id.txt_main_bottom_tabbar_videos_label);
        tvBottomVideosLabel.setTypeface(Globals.gTfBentonsansBook);

        // set top fragment root label
        TextView tvMainTopRootLabel = (TextView)findViewById(R.id.txt_main_top_title);
        // The top title row uses the bold index typeface.
        tvMainTopRootLabel.setTypeface(Globals.gTfDidot, Typeface.BOLD);
    }

    //--- play podcast method
    public void playPodCast(PodCast podCast) {
        try {

            // Without the player fragment the call is ignored. Otherwise the panel slides in first
            // and the fragment is then told which podcast to play. An exception from the fragment
            // is printed and leaves the panel shown.
            if (mFragNowPlaying == null) {
                return;
            }
            showFragPlayingNow();

            mFragNowPlaying.playSpecificPodCast(podCast);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--- show frag playing now
    public void showFragPlayingNow() {
        // Slides the player panel in from the bottom. Once it has arrived, the search icon row and
        // top title become INVISIBLE, which keeps their layout space so nothing shifts.
        // hideFragPlayingNow restores them.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRlMainSearchIconRoot.setVisibility(View.INVISIBLE);
                mRlFragmentsTopTitleRoot.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The panel must be VISIBLE before the slide starts, or the animation would not be drawn.
        mRlFragNowPlayingRoot.setVisibility(View.VISIBLE);
        mRlFragNowPlayingRoot.startAnimation(animation);
    }

    //--- hide now playing
    public void hideFragPlayingNow() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRlFragNowPlayingRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The search icon row and title come back at the start of the slide-out, while the panel
        // itself turns GONE only when the slide ends.
        mRlMainSearchIconRoot.setVisibility(View.VISIBLE);
        mRlFragmentsTopTitleRoot.setVisibility(View.VISIBLE);
        mRlFragNowPlayingRoot.startAnimation(animation);
    }

    //--- now playing
    public void setIsNowPlaying(final boolean value) {
        // Posted to the UI thread so callers on any thread may report playback state. The flag is
        // written inside the runnable, so UI-thread readers see the new value only after the
        // runnable has run.
        this.runOnUiThread(new Runnable() {
            public void run() {
                mFlagIsNowPlaying = value;
                if (!mFlagIsNowPlaying) {
                    // While nothing plays, the now-playing entry is disabled and drawn at 40%
                    // opacity; passing true re-enables it at full opacity.
                    findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent).setEnabled(false);
                    findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent).setAlpha(0.4f);
                }
                else {
                    findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent).setEnabled(true);
                    findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent).setAlpha(1.0f);
                }
            }
        });
    }

    // handle event trigger
    private void eventHandlers() {

        //---
        mRlFragSettingsRoot.setOnClickListener(new View.OnClickListener() {
            // The empty listener makes the settings root clickable, so taps on its background are
            // consumed instead of reaching the views beneath it.
            public void onClick(View view) {
            }
        });

        // find fourpopup menus close root view and set on click listener
        findViewById(R.id.rl_main_fourpopup_close_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Closing the popup runs two animations at once: the root fades out and becomes
                // GONE at the end, while the inner menu scales down.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_short);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mRlFourPopupMenusRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mRlFourPopupMenusRoot.startAnimation(animation);

                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down_main_popup);
                mLlFourPopupMenusParent.startAnimation(animation1);
            }
        });

        // find fourpopup now playing
        findViewById(R.id.rl_main_fourpopup_menus_now_playing_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // This entry only responds while setIsNowPlaying(true) is in effect, because it is
                // disabled otherwise.
                showFragPlayingNow();
            }
        });

        // find`main menu button icon root view and set on click listener
        findViewById(R.id.rl_main_bottom_menu_buttons_icons_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opening mirrors closing: the root is made VISIBLE before its fade-in, and the
                // inner menu scales up.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_short);
                mRlFourPopupMenusRoot.setVisibility(View.VISIBLE);
                mRlFourPopupMenusRoot.startAnimation(animation);

                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up_main_popup);
                mLlFourPopupMenusParent.startAnimation(animation1);
            }
        });

        // handle swipe effect on top search icon
        findViewById(R.id.iv_main_top_search_open_icon).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onClick() {
                // A tap seen by the swipe listener is forwarded with performClick, which reaches
                // the click listener set further below and opens search.
                findViewById(R.id.iv_main_top_search_open_icon).performClick();
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeBottom() {

                // A downward swipe on the search icon closes the content view, and does nothing
                // unless the fragments root is showing.
                if (mRlFragmentsRoot.getVisibility() != View.VISIBLE) {
                    return;
                }

                //---
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                // A single animation object drives both the tab bar and the fragments root, and
                // its end callback hides both.
                animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mRlTabbarRoot.setVisibility(View.GONE);
                        mRlFragmentsRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mRlTabbarRoot.startAnimation(animation);
                mRlFragmentsRoot.startAnimation(animation);

                //---
                if (mRlMainActionsRoot.getVisibility() == View.VISIBLE) {
                    // When the main actions are already visible, they are left as they are.
                    return;
                }
                Animation animation1 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                animation1.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Otherwise the main actions are made VISIBLE and fade in over the same 500 ms
                // that the content takes to fade out.
                mRlMainActionsRoot.setVisibility(View.VISIBLE);
                mRlMainActionsRoot.startAnimation(animation1);
            }

            @Override
            public void onSwipeTop() {
            }
        });

        // handle search icon click event
        findViewById(R.id.iv_main_top_search_open_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The search icon disappears at once; hideSearchView shows it again.
                findViewById(R.id.iv_main_top_search_open_icon).setVisibility(View.GONE);

                //---
                mMainActionsRootVisibility = mRlMainActionsRoot.getVisibility();
                if (mMainActionsRootVisibility == View.VISIBLE) {
                    Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                    ani.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            mRlMainActionsRoot.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    ani.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
                    mRlMainActionsRoot.startAnimation(ani);
                }

                //---
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // After the fade-in, the search icon row and top title become INVISIBLE,
                        // but only when the row was VISIBLE. A row that is GONE, for example
                        // before the intro has finished, stays GONE.
                        if (mRlMainSearchIconRoot.getVisibility() == View.VISIBLE) {
                            mRlMainSearchIconRoot.setVisibility(View.INVISIBLE);
                            mRlFragmentsTopTitleRoot.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                //---
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // A fresh FragSearch replaces the previous one each time search opens, so no
                // search state carries over between openings.
                transaction.replace(R.id.search_container, new FragSearch());
                transaction.commit();

                //---
                mRlSearchFragmentRoot.setVisibility(View.VISIBLE);
                mRlSearchFragmentRoot.startAnimation(animation);
            }
        });

        // handle on click event of tabbar
        mRlTabbarWowRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Centres the indicator under the tab by adding half the width difference to the
                // tab's x. A tab at x=300 that is 180 px wide, with a 60 px indicator, gives 300 +
                // (180 - 60) / 2 = 360. The division is on ints, so an odd difference such as 121
                // yields 60. The same formula follows for the other three tabs.
                Globals.AnimationMoveToX(mRlTabbarIndicator, Define.TABBAR_INDICATOR_MOVE_TO_DURATION, mRlTabbarWowRoot.getX() + (m_nMainTabbarIconWidth - mRlTabbarIndicator.getWidth()) / 2);
                handleFooterTabbar(Define.TABBAR_INDEX_WOW);
            }
        });
        mRlTabbarArticlesRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Globals.AnimationMoveToX(mRlTabbarIndicator, Define.TABBAR_INDICATOR_MOVE_TO_DURATION, mRlTabbarArticlesRoot.getX() + (m_nMainTabbarIconWidth - mRlTabbarIndicator.getWidth()) / 2);
                handleFooterTabbar(Define.TABBAR_INDEX_ARTICLES);
            }
        });
        mRlTabbarVideosRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Globals.AnimationMoveToX(mRlTabbarIndicator, Define.TABBAR_INDICATOR_MOVE_TO_DURATION, mRlTabbarVideosRoot.getX() + (m_nMainTabbarIconWidth - mRlTabbarIndicator.getWidth()) / 2);
                handleFooterTabbar(Define.TABBAR_INDEX_VIDEOS);
            }
        });
        mRlTabbarPodcastsRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Globals.AnimationMoveToX(mRlTabbarIndicator, Define.TABBAR_INDICATOR_MOVE_TO_DURATION, mRlTabbarPodcastsRoot.getX() + (m_nMainTabbarIconWidth - mRlTabbarIndicator.getWidth()) / 2);
                handleFooterTabbar(Define.TABBAR_INDEX_PODCASTS);
            }
        });

        //---
        
        // set on click listener to four popup menus root
        findViewById(R.id.rl_main_four_popup_menus_root).setOnClickListener(new View.OnClickListener() {
            // The empty listener stops taps on the popup's backdrop from reaching the screen
            // underneath; only the close root dismisses the popup.
            public void onClick(View view) {
            }
        });
        
        // donate menu item opens the donate page in a browser
        findViewById(R.id.rl_main_fourpopup_menus_donate_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // ACTION_VIEW with a web URI lets the system pick an app that can open the page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.donate-site.example/mobile-donate/"));
                startActivity(intent);
            }
        });

        // contact menu item opens an email composer
        findViewById(R.id.rl_main_fourpopup_menus_contact_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to email apps. The recipient goes in
                // as a one-element array, and the subject and body start empty.
                email.setType("message/rfc822");

                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@donate-site.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");

                startActivity(email);
            }
        });

        // main action buttons
        findViewById(R.id.rl_main_actions_wow_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Every other fragment view is hidden first, so handleFooterTabbar finds none of
                // them visible and simply fades in the chosen one with no cross-fade.
                for (int i = 0; i < Define.MAIN_TAB_COUNT; i++) {
                    if (i == Define.TABBAR_INDEX_WOW)
                        continue;

                    mArrFragments.get(i).getView().setVisibility(View.GONE);
                }

                // Fades out the popup, search and main actions, and fades in the fragments root
                // and tab bar.
                presentFragmentsWithAnimation();

                //---
                handleFooterTabbarClickEvent(Define.TABBAR_INDEX_WOW);
                // handleFooterTabbarClickEvent has just clicked the tab, which moved the indicator
                // and called handleFooterTabbar with this index. This second call therefore
                // returns at once because m_nCurrentTab already matches.
                handleFooterTabbar(Define.TABBAR_INDEX_WOW);
            }
        });
        findViewById(R.id.rl_main_actions_articles_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                for (int i = 0; i < Define.MAIN_TAB_COUNT; i++) {
                    if (i == Define.TABBAR_INDEX_ARTICLES)
                        continue;

                    mArrFragments.get(i).getView().setVisibility(View.GONE);
                }

                presentFragmentsWithAnimation();

                //---
                handleFooterTabbarClickEvent(Define.TABBAR_INDEX_ARTICLES);
                handleFooterTabbar(Define.TABBAR_INDEX_ARTICLES);
            }
        });
        findViewById(R.id.rl_main_actions_videos_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                for (int i = 0; i < Define.MAIN_TAB_COUNT; i++) {
                    if (i == Define.TABBAR_INDEX_VIDEOS)
                        continue;

                    mArrFragments.get(i).getView().setVisibility(View.GONE);
                }

                presentFragmentsWithAnimation();

                //---
                handleFooterTabbarClickEvent(Define.TABBAR_INDEX_VIDEOS);
                handleFooterTabbar(Define.TABBAR_INDEX_VIDEOS);
            }
        });
        findViewById(R.id.rl_main_actions_podcasts_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                for (int i = 0; i < Define.MAIN_TAB_COUNT; i++) {
                    if (i == Define.TABBAR_INDEX_PODCASTS)
                        continue;

                    mArrFragments.get(i).getView().setVisibility(View.GONE);
                }

                presentFragmentsWithAnimation();

                //---
                handleFooterTabbarClickEvent(Define.TABBAR_INDEX_PODCASTS);
                handleFooterTabbar(Define.TABBAR_INDEX_PODCASTS);
            }
        });

        // on beherenow click event
        findViewById(R.id.rl_main_actions_beherenow_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //---
                Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                // Tapping the centre label fades in the first overlay image over 500 ms.
                ani.setDuration(500);

                //---
                findViewById(R.id.iv_main_actions_beherenow_1).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_main_actions_beherenow_1).startAnimation(ani);
            }
        });
        findViewById(R.id.iv_main_actions_beherenow_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //---
                Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                ani.setDuration(500);

                //---
                findViewById(R.id.iv_main_actions_beherenow_2).setVisibility(View.VISIBLE);
                // Tapping the first overlay image fades in the second one.
                findViewById(R.id.iv_main_actions_beherenow_2).startAnimation(ani);

                //---
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                // At the same time the first image fades out over a slower 1500 ms and becomes
                // GONE when that fade ends, so the two images briefly overlap.
                animation.setDuration(1500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        findViewById(R.id.iv_main_actions_beherenow_1).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                findViewById(R.id.iv_main_actions_beherenow_1).startAnimation(animation);
            }
        });
        findViewById(R.id.iv_main_actions_beherenow_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Tapping the second overlay image fades it out over 500 ms and makes it GONE,
                // leaving only the label.
                Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                ani.setDuration(500);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        findViewById(R.id.iv_main_actions_beherenow_2).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                findViewById(R.id.iv_main_actions_beherenow_2).startAnimation(ani);
            }
        });

        //--- settings
        findViewById(R.id.rl_main_fourpopup_menus_settings_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Settings open from the popup menu, which stays open underneath.
                showSettingsView();
            }
        });
    }

    public void hideSearchView() {
        // Reverses opening search: the icon comes back at once, and the search root fades out and
        // becomes GONE when the fade ends.
        findViewById(R.id.iv_main_top_search_open_icon).setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRlSearchFragmentRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlSearchFragmentRoot.startAnimation(animation);

        //---
        if (mMainActionsRootVisibility == View.VISIBLE) {
            // Uses the visibility saved when search opened. Before any search has opened, the
            // field holds 0, which equals View.VISIBLE, so this branch would fade the actions in.
            Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            ani.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
            mRlMainActionsRoot.setVisibility(View.VISIBLE);
            mRlMainActionsRoot.startAnimation(ani);
        }

        //---
        if (mRlMainSearchIconRoot.getVisibility() == View.INVISIBLE) {
            // Only an INVISIBLE row is restored, which is the state that opening search or the
            // player leaves behind; a GONE row stays GONE.
            mRlMainSearchIconRoot.setVisibility(View.VISIBLE);
            mRlFragmentsTopTitleRoot.setVisibility(View.VISIBLE);
        }
    }

    //---
    private void showSettingsView() {
        //---
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // A new FragSettings replaces the container's contents each time, and the root is made
        // VISIBLE before its fade-in starts.
        animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);

        //---
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_container, new FragSettings());
        transaction.commit();

        //---
        mRlFragSettingsRoot.setVisibility(View.VISIBLE);
        mRlFragSettingsRoot.startAnimation(animation);
    }

    public void hideSettingsView() {
        // The settings root stays VISIBLE during the fade and turns GONE in onAnimationEnd; the
        // fragment itself stays in its container.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRlFragSettingsRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlFragSettingsRoot.startAnimation(animation);
    }

    //--- presenting fragments with animations
    private void presentFragmentsWithAnimation() {
        //---
        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
        // A single fade-out drives the popup, search and main actions roots, and its end callback
        // sets all three GONE.
        animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mRlFourPopupMenusRoot.setVisibility(View.GONE);
                mRlSearchFragmentRoot.setVisibility(View.GONE);
                mRlMainActionsRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlFourPopupMenusRoot.startAnimation(animation);
        mRlSearchFragmentRoot.startAnimation(animation);
        mRlMainActionsRoot.startAnimation(animation);

        //---
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation1.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //---
        mRlFragmentsRoot.setVisibility(View.VISIBLE);
        // The fragments root and tab bar become VISIBLE first and then fade in together, driven by
        // one shared animation.
        mRlFragmentsRoot.startAnimation(animation1);

        //---
        mRlTabbarRoot.setVisibility(View.VISIBLE);
        mRlTabbarRoot.startAnimation(animation1);
    }

    //---
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the static reference so the destroyed activity is not kept reachable. Anyone
        // reading MainActivity.instance has to expect null after this point.
        instance = null;
    }
    
    //--- footer menu button click event
    public void handleFooterTabbarClickEvent(int index) {
        // Simulates a tap on the matching tab, so that tab's own listener both moves the indicator
        // and switches the content. An index that matches no case does nothing.
        switch (index) {
            case Define.TABBAR_INDEX_WOW:
                mRlTabbarWowRoot.performClick();
                break;
            case Define.TABBAR_INDEX_ARTICLES:
                mRlTabbarArticlesRoot.performClick();
                break;
            case Define.TABBAR_INDEX_VIDEOS:
                mRlTabbarVideosRoot.performClick();
                break;
            case Define.TABBAR_INDEX_PODCASTS:
                mRlTabbarPodcastsRoot.performClick();
                break;
        }
    }
    //--- footer menu

    //--- initial animations
    private void runInitialAnimations() {
        
        // first hide intro and then, display main view
        new CountDownTimer(this.getResources().getInteger(R.integer.fade_animation_duration), 1000) {
            // onTick is empty and only onFinish matters; it fires after fade_animation_duration
            // milliseconds taken from the integer resource. With a value of 2000, the intro fades
            // out at about 2 s and the main actions appear at about 4 s.
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                // The intro fades out and becomes GONE at the end while the centre label fades in
                // over the same period, so the two cross-fade.
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        //---
                        mRlIntroRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mRlIntroRoot.startAnimation(animation);

                //--- center label view
                final Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                //---
                mRlCenterBeHereNowLabelRoot.setVisibility(View.VISIBLE);
                mRlCenterBeHereNowLabelRoot.startAnimation(ani);

                // then display main actions
                new CountDownTimer(MainActivity.this.getResources().getInteger(R.integer.fade_animation_duration), 1000) {
                    // A second timer of the same length starts only when the first finishes and
                    // delays the appearance of the main actions.
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        //---
                        final Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        //---
                        final Timer t = new Timer();
                        // A java.util.Timer runs its task on its own background thread, so the
                        // view work is posted back with runOnUiThread. The first run has zero
                        // delay, and the posted runnable cancels the timer after revealing the
                        // views.
                        t.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {

                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {

                                        //---
                                        mRlMainActionsRoot.setVisibility(View.VISIBLE);
                                        // One animation object is started on all four roots, so
                                        // they fade in together.
                                        mRlMainActionsRoot.startAnimation(animation);

                                        //---
                                        mRlMainSearchIconRoot.setVisibility(View.VISIBLE);
                                        mRlMainSearchIconRoot.startAnimation(animation);

                                        //---
                                        mRlMainBottomMenuIconRoot.setVisibility(View.VISIBLE);
                                        mRlMainBottomMenuIconRoot.startAnimation(animation);

                                        //---
                                        mRlMainMenusRoot.setVisibility(View.VISIBLE);
                                        mRlMainMenusRoot.startAnimation(animation);

                                        //---
                                        t.cancel();
                                    }
                                });
                            }
                        }, 0, 1000);
                    }
                }.start();
            }
        }.start();
    }

    //--- initialize fragments
    public void initFragments() {
        // Collects the four content fragments declared in the layout, in wow, articles, videos,
        // podcasts order. The list is indexed directly by the Define tab indexes and looped up to
        // Define.MAIN_TAB_COUNT, so this order and size must match those constants.
        mArrFragments = new ArrayList<Fragment>();

        //---
        FragmentManager fm = getSupportFragmentManager();
        mArrFragments.add(fm.findFragmentById(R.id.frag_root_wow));
        mArrFragments.add(fm.findFragmentById(R.id.frag_root_articles));
        mArrFragments.add(fm.findFragmentById(R.id.frag_root_videos));
        mArrFragments.add(fm.findFragmentById(R.id.frag_root_podcasts));

        // hide fragments view at the moment
        for (int i = 0; i < mArrFragments.size(); i++) {
            // All four fragment views start GONE; handleFooterTabbar reveals one at a time.
            mArrFragments.get(i).getView().setVisibility(View.GONE);
        }
    }

    //--- footer tabbar handling
    public void handleFooterTabbar(int tabIndex) {

        try {
            // Re-selecting the current tab does nothing. Because onCreate starts m_nCurrentTab at
            // -1, the first call proceeds.
            if (tabIndex == m_nCurrentTab)
                return;

            //---
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);

            // m_nCurrentTab is updated right away, and the end callback reads the field when the
            // fade ends, not now. If the user picks another tab within the 500 ms, the callback
            // hides everything except that newer tab, so the newer choice is not hidden by this
            // older animation.
            m_nCurrentTab = tabIndex;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Final sweep: once the fade-in completes, every other fragment view is set
                    // GONE, whatever its state.
                    for (int i = 0; i < Define.MAIN_TAB_COUNT; i++) {
                        if (i == m_nCurrentTab)
                            continue;

                        mArrFragments.get(i).getView().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            //---
            mArrFragments.get(m_nCurrentTab).getView().setVisibility(View.VISIBLE);
            mArrFragments.get(m_nCurrentTab).getView().startAnimation(animation);
            // onHiddenChanged(false) is called directly because only the view's visibility changes
            // here, not the FragmentManager's hidden state, so the fragment would not otherwise be
            // told it is shown.
            mArrFragments.get(m_nCurrentTab).onHiddenChanged(false);

            //---
            for (int i = 0; i < Define.MAIN_TAB_COUNT; i++) {
                if (i == m_nCurrentTab)
                    continue;

                // Only fragments that are still VISIBLE get a fade-out. j is a final copy of i so
                // each callback hides its own fragment.
                if (mArrFragments.get(i).getView().getVisibility() == View.VISIBLE) {
                    Animation f_animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                    f_animation.setDuration(MAIN_SEARCH_FADE_ANIMATION_DURATION);

                    final int j = i;
                    f_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                mArrFragments.get(j).getView().setVisibility(View.GONE);
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    //---
                    mArrFragments.get(i).getView().startAnimation(f_animation);
                }
            }
        } catch (Exception fe) {
            // Any failure, such as a fragment whose view is null, is printed, and the switch stops
            // where it failed.
            fe.printStackTrace();
        }
    }

    //---
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                            @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MainActivity.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {

            // Each request asks for a single permission, so only grantResults[0] is read. An
            // interrupted request delivers no results and counts as denied. Configuration is
            // initialised only after a grant.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Until you grant the permission, you can't use some of the application's features!", Toast.LENGTH_SHORT).show();
            }
            else {
                BeHereNowApplication.initConfiguration();
            }
        }
        else if (requestCode == MainActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {

            // Handled like the read request: a grant initialises configuration, while a denial or
            // a cancelled request only shows the toast.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Until you grant the permission, you can't use some of the application's features!", Toast.LENGTH_SHORT).show();
            }
            else {
                BeHereNowApplication.initConfiguration();
            }
        }
    }

    public void checkPermissions() {

        // Write permission is checked first, and read is checked only once write is granted, so at
        // most one request is made per call. When both are already granted, nothing is requested,
        // and configuration setup is not triggered from this path.
        if (ContextCompat.checkSelfPermission(this ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Below API 23 permissions are granted at install time and Activity has no
            // requestPermissions, so nothing is requested there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else if (ContextCompat.checkSelfPermission(this ,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MainActivity.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    //---
    private void loadWow(final boolean pushView) {
        try {
            // Fetches the wisdom feed. All list and view work in the reply is posted with
            // runOnUiThread, so it runs on the UI thread whichever thread calls succeed.
            new CommunicationAPIManager(this).sendGetWOWRequest(0, new ResponseDelegate() {
                public void succeed(final String strResponse) {
                    try {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    // The cached list is created on first use and cleared
                                    // otherwise, before parsing, so a reply that cannot be parsed
                                    // or holds no entries leaves it empty instead of stale.
                                    if (Globals.gWisdoms == null) {
                                        Globals.gWisdoms = new ArrayList<Wisdom>();
                                    }
                                    else {
                                        Globals.gWisdoms.clear();
                                    }

                                    if (strResponse != null) {
                                        Log.d("debuglog", "strResponse : " + strResponse);
                                        try {
                                            JSONObject responseObject = new JSONObject(strResponse);
                                            // Walks from the response object to its
                                            // TAG_WOW_ENTRY_FEED object and then to that object's
                                            // TAG_WOW_ENTRY array; a missing level leaves the list
                                            // empty. Each entry becomes a Wisdom, and only those
                                            // whose success flag is set are kept, in response
                                            // order.
                                            if (responseObject.has(Define.TAG_WOW_ENTRY_FEED)) {
                                                JSONObject feedObject = responseObject.optJSONObject(Define.TAG_WOW_ENTRY_FEED);
                                                if (feedObject != null) {
                                                    if (feedObject.has(Define.TAG_WOW_ENTRY)) {
                                                        JSONArray entryArray = feedObject.optJSONArray(Define.TAG_WOW_ENTRY);
                                                        if (entryArray != null) {
                                                            ArrayList<Wisdom> results = new ArrayList<Wisdom>();
                                                            for (int i = 0; i < entryArray.length(); i++) {
                                                                Wisdom wisdom = new Wisdom(entryArray.optJSONObject(i));
                                                                if (wisdom.success) {
                                                                    results.add(wisdom);
                                                                }
                                                            }

                                                            if (results.size() > 0) {
                                                                Globals.gWisdoms.addAll(results);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //---
                                    if (pushView && Globals.gWisdoms.size() > 0) {
                                        // With pushView set and at least one wisdom, the first one
                                        // fills the push panel. Otherwise the panel is hidden: a
                                        // reply whose entries all fail leaves the list empty and
                                        // hides it.
                                        FragPushView frag = new FragPushView();
                                        frag.setLastPushObject(Globals.gWisdoms.get(0));

                                        //---
                                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                        animation.setDuration(500);

                                        //---
                                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.pushview_container, frag);
                                        transaction.commit();

                                        //---
                                        mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                        mRlFragPushViewRoot.startAnimation(animation);
                                    }
                                    else {
                                        mRlFragPushViewRoot.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }

                // A failed request is ignored: the cached list and the push panel keep their
                // current state.
                @Override
                public void failed(String error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadArticle(final boolean pushView) {
        try {
            // Fetches articles with argument 1 and handles the reply on the UI thread, in the same
            // way as loadWow.
            new CommunicationAPIManager(this).sendGetArticlesRequest(1, new ResponseDelegate() {
                @Override
                public void succeed(final String strResponse) {
                    try {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (Globals.gArticles == null) {
                                        Globals.gArticles = new ArrayList<Article>();
                                    }
                                    else {
                                        Globals.gArticles.clear();
                                    }

                                    //---
                                    if (strResponse != null) {
                                        // Parsing is left to Globals.getArticlesFromString. A null
                                        // or empty result returns early, leaving gArticles empty
                                        // after the clear above and the push panel in whatever
                                        // state it had.
                                        ArrayList<Article> tmpResults = Globals.getArticlesFromString(strResponse);
                                        if (tmpResults == null || tmpResults.size() == 0)
                                            return;

                                        Globals.gArticles.addAll(tmpResults);
                                    }

                                    // A null response also leaves the list empty, and in that case
                                    // the panel is hidden.
                                    if (Globals.gArticles.size() == 0) {
                                        mRlFragPushViewRoot.setVisibility(View.GONE);
                                    }
                                    else {
                                        if (pushView) {
                                            // Only null counts as no selection here, whereas
                                            // handleArticlePushView also treats an empty string
                                            // that way. A non-null parameter is matched against
                                            // full article URLs, with the first article as the
                                            // fallback.
                                            if (Globals.gPushExtraParam == null) {
                                                FragPushView frag = new FragPushView();
                                                frag.setLastPushObject(Globals.gArticles.get(0));

                                                //---
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                                animation.setDuration(500);

                                                //---
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.pushview_container, frag);
                                                transaction.commit();

                                                //---
                                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                                mRlFragPushViewRoot.startAnimation(animation);
                                            }
                                            else {
                                                Article found = null;
                                                for (Article article : Globals.gArticles) {
                                                    if (article.url != null) {
                                                        if (article.url.equals(Globals.gPushExtraParam)) {
                                                            found = article;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (found == null) {
                                                    found = Globals.gArticles.get(0);
                                                }

                                                FragPushView frag = new FragPushView();
                                                frag.setLastPushObject(found);

                                                //---
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                                animation.setDuration(500);

                                                //---
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.pushview_container, frag);
                                                transaction.commit();

                                                //---
                                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                                mRlFragPushViewRoot.startAnimation(animation);
                                            }
                                        }
                                        else {
                                            mRlFragPushViewRoot.setVisibility(View.GONE);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }

                // A failed request changes nothing.
                @Override
                public void failed(String error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVideo(final boolean pushView) {
        try {
            // Fetches videos and reads the reply's items array. Each item becomes an Article,
            // which is kept only if its isSuccess flag is set.
            new CommunicationAPIManager(this).sendGetVideosRequest("", new ResponseDelegate() {
                @Override
                public void succeed(final String strResponse) {
                    try {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (Globals.gVideos == null) {
                                        Globals.gVideos = new ArrayList<Article>();
                                    }
                                    else {
                                        Globals.gVideos.clear();
                                    }

                                    //---
                                    if (strResponse != null) {
                                        JSONObject object = new JSONObject(strResponse);
                                        JSONArray array = object.optJSONArray("items");
                                        // A reply without an items array returns early, leaving
                                        // gVideos empty and the panel untouched.
                                        if (array == null)
                                            return;

                                        ArrayList<Article> tmpResults = new ArrayList<Article>();
                                        for (int i = 0; i < array.length(); i++) {
                                            // getJSONObject throws JSONException for an element
                                            // that is not an object. That aborts the whole parse,
                                            // and gVideos stays empty because tmpResults is added
                                            // only after the loop.
                                            Article article = new Article(array.getJSONObject(i));
                                            if (article.isSuccess) {
                                                tmpResults.add(article);
                                            }
                                        }

                                        //---
                                        Globals.gVideos.addAll(tmpResults);
                                    }

                                    if (Globals.gVideos.size() == 0) {
                                        mRlFragPushViewRoot.setVisibility(View.GONE);
                                    }
                                    else {
                                        if (pushView) {
                                            // As in loadArticle, only a null parameter selects the
                                            // first video directly.
                                            if (Globals.gPushExtraParam == null) {
                                                FragPushView frag = new FragPushView();
                                                frag.setLastPushObject(Globals.gVideos.get(0));

                                                //---
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                                animation.setDuration(500);

                                                //---
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.pushview_container, frag);
                                                transaction.commit();

                                                //---
                                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                                mRlFragPushViewRoot.startAnimation(animation);
                                            }
                                            else {
                                                // Same scheme-insensitive URL match as in
                                                // handleVideoPushView, falling back to the first
                                                // video.
                                                String extraSubUrl = "";
                                                try {
                                                    extraSubUrl = Globals.gPushExtraParam.substring(Globals.gPushExtraParam.indexOf("://") + 3);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                Article found = null;
                                                for (Article article : Globals.gVideos) {
                                                    if (article.url != null && !article.url.isEmpty()) {
                                                        try {
                                                            String subUrl = article.url.substring(article.url.indexOf("://") + 3);
                                                            if (subUrl.equals(extraSubUrl )) {
                                                                found = article;
                                                                break;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                if (found == null) {
                                                    found = Globals.gVideos.get(0);
                                                }

                                                FragPushView frag = new FragPushView();
                                                frag.setLastPushObject(found);

                                                //---
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                                animation.setDuration(500);

                                                //---
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.pushview_container, frag);
                                                transaction.commit();

                                                //---
                                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                                mRlFragPushViewRoot.startAnimation(animation);
                                            }
                                        }
                                        else {
                                            mRlFragPushViewRoot.setVisibility(View.GONE);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }

                @Override
                public void failed(String strError) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPodCasts(final boolean pushView) {
        try {
            // Fetches podcasts with arguments 1 and false and parses them through
            // Globals.getPodCastsFromString. Unlike loadArticle, an empty result does not return
            // early, so the panel is hidden when nothing was parsed.
            new CommunicationAPIManager(this).sendGetPodCastsRequest(1, false, new ResponseDelegate() {
                @Override
                public void succeed(final String strResponse) {
                    try {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (Globals.gPodCasts == null) {
                                        Globals.gPodCasts = new ArrayList<PodCast>();
                                    }
                                    else {
                                        Globals.gPodCasts.clear();
                                    }

                                    //---
                                    if (strResponse != null) {
                                        ArrayList<PodCast> tmpResults = Globals.getPodCastsFromString(strResponse);
                                        if (tmpResults != null && tmpResults.size() > 0) {
                                            Globals.gPodCasts.addAll(tmpResults);
                                        }
                                    }

                                    if (Globals.gPodCasts.size() == 0) {
                                        mRlFragPushViewRoot.setVisibility(View.GONE);
                                    }
                                    else {
                                        if (pushView) {
                                            // Only a null parameter selects the first podcast
                                            // directly; any other value goes to the episode match.
                                            if (Globals.gPushExtraParam == null) {
                                                FragPushView frag = new FragPushView();
                                                frag.setLastPushObject(Globals.gPodCasts.get(0));

                                                //---
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                                animation.setDuration(500);

                                                //---
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.pushview_container, frag);
                                                transaction.commit();

                                                //---
                                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                                mRlFragPushViewRoot.startAnimation(animation);
                                            }
                                            else {
                                                // Episode match as in handlePodCastPushView: exact
                                                // string equality, skipping null episode strings,
                                                // with the first podcast as the fallback.
                                                PodCast found = null;
                                                for (PodCast podCast : Globals.gPodCasts) {
                                                    if (podCast.episodeNumberString != null) {
                                                        if (podCast.episodeNumberString.equals(Globals.gPushExtraParam)) {
                                                            found = podCast;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (found == null) {
                                                    found = Globals.gPodCasts.get(0);
                                                }

                                                FragPushView frag = new FragPushView();
                                                frag.setLastPushObject(found);

                                                //---
                                                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                                                animation.setDuration(500);

                                                //---
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.replace(R.id.pushview_container, frag);
                                                transaction.commit();

                                                //---
                                                mRlFragPushViewRoot.setVisibility(View.VISIBLE);
                                                mRlFragPushViewRoot.startAnimation(animation);
                                            }
                                        }
                                        else {
                                            mRlFragPushViewRoot.setVisibility(View.GONE);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }

                // A failed request leaves the podcast list and the panel unchanged.
                @Override
                public void failed(String error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
