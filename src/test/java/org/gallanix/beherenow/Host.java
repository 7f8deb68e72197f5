package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import contentstub.ContentServer;

import org.gallanix.beherenow.fragments.FragArticles;
import org.gallanix.beherenow.fragments.FragPodCasts;
import org.gallanix.beherenow.fragments.FragVideos;
import org.gallanix.beherenow.fragments.FragWow;
import org.gallanix.beherenow.global.Globals;

/**
 * The host's part, for the tests and the launcher: the content stand-in, the providers Android
 * creates, media that plays, time and frames passing, and the start from the launcher intent.
 */
public final class Host {

    private static ContentServer sContent;

    /** The MainActivity that launch() started, to pause and resume it. */
    public static ActivityController<MainActivity> mainController;

    private Host() {
    }

    /** Starts the content stand-in on the port the app's settings name, once per run. */
    public static void startContent() throws Exception {
        if (sContent != null) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        int port = Uri.parse(context.getString(R.string.api_url_wow)).getPort();
        try {
            sContent = ContentServer.start(new File("stubs/content/data"), port);
        } catch (BindException e) {
            throw new IllegalStateException("port " + port + " is taken: stop the other stand-in", e);
        }
    }

    /** Stops the content stand-in, as when the network is down; reset() starts it again. */
    public static void stopContent() {
        sContent.stop();
        sContent = null;
    }

    /** Clears what the app keeps in statics, and sets up the device's side of a new run. */
    public static void reset() throws Exception {
        startContent();
        Globals.gPushType = -1;
        Globals.gPushExtraParam = null;
        Globals.gWisdoms = null;
        Globals.gArticles = null;
        Globals.gVideos = null;
        Globals.gPodCasts = null;
        FragWow.mArrWisdoms = null;
        FragArticles.mArrArticles = null;
        FragVideos.mArrVideos = null;
        FragPodCasts.mArrPodCasts = null;
        Context context = RuntimeEnvironment.getApplication();
        // Android creates declared providers at start; Robolectric when first acquired.
        context.getContentResolver().acquireContentProviderClient(context.getPackageName() + ".com.squareup.picasso").close();
        // Every podcast is a ten-minute stream that is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    public static MainActivity launch() throws Exception {
        return launch(false);
    }

    /**
     * From the launcher intent through the splash screen to MainActivity's main menu, with the
     * permission prompts granted or left unanswered.
     */
    public static MainActivity launch(boolean grantPrompts) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        if (grantPrompts) {
            grant(splash);
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        if (grantPrompts) {
            grant(main);
        }
        waitFor(() -> main.findViewById(R.id.rl_main_actions_background_root).getVisibility() == View.VISIBLE);
        frames(main);
        return main;
    }

    private static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /**
     * Lets the UI thread run, with real time for the app's network and timer threads, until the
     * condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Time passes and frames are drawn until no view animation is left running. */
    public static void frames(Activity activity) {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (!finishAnimations(activity.getWindow().getDecorView())) {
                return;
            }
        }
    }

    private static boolean finishAnimations(View view) {
        boolean found = false;
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.getTransformation(0, new Transformation());
            view.clearAnimation();
            found = true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found |= finishAnimations(group.getChildAt(i));
            }
        }
        return found;
    }

    /** The text the activity's last started share chooser offers. */
    public static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
