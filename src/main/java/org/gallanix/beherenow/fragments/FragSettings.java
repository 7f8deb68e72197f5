/*
 * Shows five push-notification switches whose starting states come from
 * BeHereNowApplication.config, and writes each change straight back through the matching save
 * method. onCreateView sets the switch states in initUI before eventHandlers attaches any
 * listener. A close icon asks MainActivity to hide the settings view.
 */
package org.gallanix.beherenow.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import org.gallanix.beherenow.BeHereNowApplication;
import org.gallanix.beherenow.MainActivity;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.global.Globals;

public class FragSettings extends Fragment {
    private View rootView;
    private Switch mSwWow, mSwArticles, mSwVideos, mSwPodcasts, mSwEvents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.frag_settings, container, false);
            // initUI runs before eventHandlers, so setting the stored states cannot fire the
            // change listeners, and nothing is saved back when the screen opens.
            initUI();
            eventHandlers();
        } catch (Exception e) {
            // A failure is only logged, and the view is returned as far as it was built.
            e.printStackTrace();
        }
        return rootView;
    }

    private void initUI() {
        mSwWow = (Switch)rootView.findViewById(R.id.sw_frag_settings_wow);
        mSwArticles = (Switch)rootView.findViewById(R.id.sw_frag_settings_articles);
        mSwVideos = (Switch)rootView.findViewById(R.id.sw_frag_settings_videos);
        mSwPodcasts = (Switch)rootView.findViewById(R.id.sw_frag_settings_podcasts);
        mSwEvents = (Switch)rootView.findViewById(R.id.sw_frag_settings_events);

        // Each switch shows the stored status for its kind; the five getters pair one to one with
        // the five save methods used in eventHandlers.
        mSwWow.setChecked(BeHereNowApplication.config.getPushStatusWow());
        mSwArticles.setChecked(BeHereNowApplication.config.getPushStatusArticles());
        mSwVideos.setChecked(BeHereNowApplication.config.getPushStatusVideos());
        mSwPodcasts.setChecked(BeHereNowApplication.config.getPushStatusPodcasts());
        mSwEvents.setChecked(BeHereNowApplication.config.getPushStatusEvents());

        ((TextView) rootView.findViewById(R.id.txt_frag_settings_push_title)).setTypeface(Globals.gTfDidot, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.txt_frag_settings_wow_title)).setTypeface(Globals.gTfBentonsansBook);
        ((TextView) rootView.findViewById(R.id.txt_frag_settings_articles_title)).setTypeface(Globals.gTfBentonsansBook);
        ((TextView) rootView.findViewById(R.id.txt_frag_settings_videos_title)).setTypeface(Globals.gTfBentonsansBook);
        ((TextView) rootView.findViewById(R.id.txt_frag_settings_podcasts_title)).setTypeface(Globals.gTfBentonsansBook);
        ((TextView) rootView.findViewById(R.id.txt_frag_settings_events_title)).setTypeface(Globals.gTfBentonsansBook);
    }

    private void eventHandlers() {
        // An empty listener makes the root clickable, so taps on the settings overlay do not reach
        // views underneath it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each listener saves its switch's new state at once; there is no separate save or cancel
        // step.
        mSwWow.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                BeHereNowApplication.config.savePushStatusWow(checked);
            }
        });

        mSwArticles.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                BeHereNowApplication.config.savePushStatusArticles(checked);
            }
        });

        mSwVideos.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                BeHereNowApplication.config.savePushStatusVideos(checked);
            }
        });

        mSwPodcasts.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                BeHereNowApplication.config.savePushStatusPodcasts(checked);
            }
        });

        mSwEvents.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                BeHereNowApplication.config.savePushStatusEvents(checked);
            }
        });

        rootView.findViewById(R.id.iv_frag_settings_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only asks the main activity to hide this view; every change was already
                // saved when its switch moved.
                MainActivity.instance.hideSettingsView();
            }
        });
    }
}
