/*
 * Shows a paged list of wisdom entries under a tappable header, fetching each page over the
 * network and appending it to the adapter. onCreateView resets the static list, builds the list
 * view and adapter, wires the header click, then requests the first page at offset zero. Later
 * pages are requested when the adapter calls onLoadMoreWow. The flags mLoading and mLastWowLoaded
 * make loadWow keep one request at a time and stop after the last page. Responses are parsed on
 * the UI thread, where the running offset and the static global copy of the first page are also
 * updated.
 */
package org.gallanix.beherenow.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.adapters.WowAdapter;
import org.gallanix.beherenow.callbacks.WowLoadMoreCallback;
import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Wisdom;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

/**
 * Wisdom Of Week, Fragment
 */
public class FragWow extends Fragment implements WowLoadMoreCallback {

	private View rootView;
	private ListView mLvWow;
	private WowAdapter mAdapterWow;

	/**
	 * Static, so every FragWow instance and any other class reading it share one list; initData
	 * replaces it each time the view is created.
	 */
	public static ArrayList<Wisdom> mArrWisdoms;

	/**
	 * Offset sent with the next request: the number of raw entries received so far, counted before
	 * invalid entries are filtered out. While it is still zero, no page has arrived yet.
	 */
	private int m_nWowIndex = 0;
	private View mRlWowHeaderView = null;
	/**
	 * Set once a page shorter than 20 entries arrives and never reset within this instance, so
	 * every later load-more call returns early.
	 */
	private boolean mLastWowLoaded = false;
	/**
	 * True from the moment a request is sent until succeed or failed runs, so overlapping
	 * load-more calls are dropped.
	 */
	private boolean mLoading = false;

	/**
	 * Default Constructor
	 */
	public FragWow() {
	}

	/**
	 * Order matters: initData must create the list before initUI hands it to the adapter, and
	 * initUI must create mLvWow and the header before eventHandlers wires the header. Any
	 * exception is printed, and the view is returned even if it is only partly set up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try{
			rootView = inflater.inflate(R.layout.frag_wow, container, false);

			initData();
			initUI();
			eventHandlers();
			loadWow(m_nWowIndex);
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Sets up the list view, its header and the adapter.
	 */
	private void initUI() {

		try{
			mLvWow = (ListView) rootView.findViewById(R.id.lv_frag_wow_content);

			if(mRlWowHeaderView == null){
				mRlWowHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lvitem_header, null);
				mLvWow.addHeaderView(mRlWowHeaderView);
			}

			mAdapterWow = new WowAdapter(getContext(), mArrWisdoms, FragWow.this);
			mLvWow.setAdapter(mAdapterWow);
			mAdapterWow.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Initialize global data.
	 */
	private void initData() {

		// clear() empties the old list object, so any other holder of that reference sees it
		// empty; a fresh list is then assigned to the static field.
		if(mArrWisdoms != null)
			mArrWisdoms.clear();
		mArrWisdoms = new ArrayList<>();
	}

	/**
	 * Set event handler
	 */
	private void eventHandlers() {

		// Only the header is given a click handler here; it opens an external web page through an
		// ACTION_VIEW intent.
		if(mRlWowHeaderView != null){
			mRlWowHeaderView.findViewById(R.id.rl_lvitem_wow_header_title_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://www.donation-site.example/mobile-donate/"));
					startActivity(intent);
				}
			});
		}
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        try{
            super.onHiddenChanged(hidden);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	@Override
	public void onLoadMoreWow(int position) {
		// Passes the count of entries received so far, so the next page starts after them.
		// loadWow ignores the call after the last page or while a load is running.
		loadWow(m_nWowIndex);
	}

	/**
	 * Load wisdoms from network
	 */
	private void loadWow(int nStartIndex) {
		try{
			// The guard must come before mLoading is set; otherwise a blocked call would leave the
			// flag set with no request to clear it.
			if(mLastWowLoaded || mLoading)
				return;

            mLoading = true;
            final CommunicationAPIManager networkManager = new CommunicationAPIManager(getActivity());
			// nStartIndex, the count of entries received so far, is passed to the request
			// unchanged.
			networkManager.sendGetWOWRequest(nStartIndex, new ResponseDelegate() {
				@Override
				public void succeed(final String strResponse) {
					try{
						// If getActivity() returns null here, the call throws and the surrounding
						// catch prints the exception.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
                                    // Cleared before parsing, so an empty or malformed response
                                    // still lets the next load-more try again.
                                    mLoading = false;
                                    if(mArrWisdoms == null)
                                        mArrWisdoms = new ArrayList<>();

                                    if(strResponse != null){
                                        try {

                                            JSONObject rss = new JSONObject(strResponse);
                                            // Expected shape is {"feed": {"entry": [...]}}. If any
                                            // level is missing, nothing is added and the offset
                                            // stays put, so the next load-more asks for the same
                                            // offset again.
                                            if(rss.has(Define.TAG_WOW_ENTRY_FEED)) {
                                                JSONObject feed = rss.optJSONObject(Define.TAG_WOW_ENTRY_FEED);
                                                if(feed != null){
                                                    if(feed.has(Define.TAG_WOW_ENTRY)){
                                                        JSONArray entry = feed.optJSONArray(Define.TAG_WOW_ENTRY);
                                                        if(entry != null) {
                                                            ArrayList<Wisdom> arrTempWisdoms = new ArrayList<>();
                                                            for (int i = 0; i < entry.length(); i++) {
                                                                Wisdom entry_row = new Wisdom(entry.optJSONObject(i));
                                                                // Entries whose Wisdom constructor did not set
                                                                // success are dropped, but they are still counted
                                                                // when the offset advances below.
                                                                if (entry_row.success) {
                                                                    arrTempWisdoms.add(entry_row);
                                                                }
                                                            }

                                                            if (arrTempWisdoms.size() > 0) {
                                                                // The first-page check below relies on m_nWowIndex
                                                                // not yet having advanced. Because of that,
                                                                // Globals.gWisdoms receives only the valid entries
                                                                // of the offset-zero page, and they replace its
                                                                // earlier contents.
                                                                mArrWisdoms.addAll(arrTempWisdoms);

                                                                // first page: keep a global copy of the wisdoms
                                                                if(m_nWowIndex == 0) {
                                                                    if (Globals.gWisdoms == null) {
                                                                        Globals.gWisdoms = new ArrayList<>();
                                                                    } else {
                                                                        Globals.gWisdoms.clear();
                                                                    }
                                                                    Globals.gWisdoms.addAll(arrTempWisdoms);
                                                                }
                                                            }
                                                            // Example: a first response of 20 entries moves the
                                                            // offset from 0 to 20 and keeps loading open. A
                                                            // second response of 7 moves it to 27 and, being
                                                            // under 20, sets mLastWowLoaded. An empty array ends
                                                            // loading the same way.
                                                            m_nWowIndex += entry.length();
                                                            // a short page means there is nothing more to load
                                                            if (entry.length() < 20) {
                                                                mLastWowLoaded = true;
                                                            }
                                                            // The adapter receives only this page's valid
                                                            // entries, even when that list is empty.
                                                            mAdapterWow.addData(arrTempWisdoms);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
								}catch (Exception e){e.printStackTrace();}
							}
						});
					}catch (Exception e){e.printStackTrace();}
				}

				@Override
				public void failed(String strErrorMessage) {
                    // Only the busy flag is reset, so a later load-more retries the same offset.
                    mLoading = false;
                }
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
