/*
 * Shows a podcast list whose header holds a horizontal strip of top episodes, and loads both page
 * by page through CommunicationAPIManager.sendGetPodCastsRequest, with the flag true for top
 * episodes and false for the list. onCreateView resets the data, builds the header and adapter,
 * wires the listeners and then asks for the first page of each feed. Replies are parsed with
 * Globals.getPodCastsFromString inside MainActivity.instance.runOnUiThread. Each feed has its own
 * loading flag, which blocks overlapping requests, and its own page index. Later list pages come
 * through the adapter's onLoadMorePodcast callback, later top-episode pages from scrolling the
 * strip to its end, and a tap in either hands the podcast to MainActivity.instance.playPodCast.
 */
package org.gallanix.beherenow.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.gallanix.beherenow.MainActivity;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.adapters.PodCastAdapter;
import org.gallanix.beherenow.callbacks.PodCastLoadMoreCallback;
import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.PodCast;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

public class FragPodCasts extends Fragment implements PodCastLoadMoreCallback {

    private LayoutInflater mInflater;
    private LinearLayout mLlTopEpisodesRoot;
    /**
     * Static, so it outlives the fragment instance; initData swaps in a fresh list on every new
     * view, and loadPodCasts passes it whole to the now-playing fragment after each page.
     */
    public static ArrayList<PodCast> mArrPodCasts;
    private ArrayList<PodCast> mArrTopEpisodes;
    private ListView mLvPodCasts;
    private PodCastAdapter mAdapterPodCast;
    /**
     * Each flag is set before its request goes out and cleared in both succeed and failed, so at
     * most one request per feed is pending at a time.
     */
    private boolean mIsPodCastsLoading, mIsTopEpisodesLoading;
    /**
     * Next page to ask for, starting at 1; it advances only when a page returns at least one item,
     * so a page that comes back empty is asked for again with the same index.
     */
    private int mPodCastsPageIndex = 1, mTopEpisodesPageIndex = 1;
    /**
     * A null header view is the signal for initUI to build and attach the header; rootView is the
     * inflated fragment layout returned from onCreateView.
     */
    private View mRlTopEpisodesHeaderView = null,rootView;

    /**
     * Cycled by the item's index within its loaded batch (i % 3): items 0, 1 and 2 get blue, green
     * and orange, and item 3 wraps back to blue.
     */
    private int[] placeHolderImages = {
            R.drawable.placeholder_blue,
            R.drawable.placeholder_green,
            R.drawable.placeholder_orange
    };

    /**
     * The order matters: initData must create mArrPodCasts before initUI gives it to the adapter,
     * and initUI must find the list and build the header before eventHandlers attaches listeners
     * to them. Any exception is printed, and rootView is still returned, null if inflation itself
     * threw.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.frag_podcasts, parent, false);

            initData();
            initUI();
            eventHandlers();

            loadTopEpisodes();
            loadPodCasts();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void initUI() {
        try {
            mLvPodCasts = (ListView) rootView.findViewById(R.id.lv_frag_podcasts_content);

            // The header is built and attached only once per view; onDestroyView drops it.
            // mInflater is assigned only here, and addTopEpisodesViewToHeader relies on it.
            if (mRlTopEpisodesHeaderView == null) {
                mInflater = LayoutInflater.from(getActivity());
                mRlTopEpisodesHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lvitem_podcast_header, null);

                TextView txtFragPodCastHeaderTitle1 = (TextView) mRlTopEpisodesHeaderView.findViewById(R.id.txt_podcast_header_title_1);
                txtFragPodCastHeaderTitle1.setTypeface(Globals.gTfDidot, Typeface.BOLD);


                TextView txtFragPodCastHeaderTitle2 = (TextView) mRlTopEpisodesHeaderView.findViewById(R.id.txt_podcast_header_title_2);
                txtFragPodCastHeaderTitle2.setTypeface(Globals.gTfBentonsansRegular);

                mLlTopEpisodesRoot = (LinearLayout) mRlTopEpisodesHeaderView.findViewById(R.id.ll_podcast_header_top_episodes_root);
                // The strip starts empty, so only episodes added by addTopEpisodesViewToHeader
                // appear in it.
                mLlTopEpisodesRoot.removeAllViews();

                mLvPodCasts.addHeaderView(mRlTopEpisodesHeaderView);
            }

            // A new adapter is made on each call, over the list initData just created, with this
            // fragment as its load-more callback.
            mAdapterPodCast = new PodCastAdapter(this.getContext(), mArrPodCasts, this);
            mLvPodCasts.setAdapter(mAdapterPodCast);
            mAdapterPodCast.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initData() {

        // The old list is emptied before the field points at a new one, so anything still holding
        // the old reference sees it empty.
        if (mArrPodCasts != null)
            mArrPodCasts.clear();
        mArrPodCasts = new ArrayList<>();

        if (mArrTopEpisodes != null)
            mArrTopEpisodes.clear();
        mArrTopEpisodes = new ArrayList<>();

        // The emptied lists load again from their first pages.
        mPodCastsPageIndex = 1;
        mTopEpisodesPageIndex = 1;
    }

    private void eventHandlers() {
        // With the header attached, list positions are one ahead of adapter positions: a tap at
        // position 3 reads adapter item 2.
        mLvPodCasts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    PodCast objSpecificPodCast = null;

                    // The header view occupies position 0 of the list
                    if (mRlTopEpisodesHeaderView == null)
                        objSpecificPodCast = (PodCast) mAdapterPodCast.getItem(position);
                    else
                        objSpecificPodCast = (PodCast) mAdapterPodCast.getItem(position - 1);

                    if (objSpecificPodCast == null)
                        return;

                    MainActivity.instance.playPodCast(objSpecificPodCast);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // The observer reports scrolls anywhere in the view tree, so the end-of-strip test is
        // rerun on each one. It requires the header view that initUI just built.
        final HorizontalScrollView hsv = (HorizontalScrollView) mRlTopEpisodesHeaderView.findViewById(R.id.hsv_podcast_header_top_episodes_root);
        ViewTreeObserver vto = hsv.getViewTreeObserver();

        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Measures how far the right edge of the strip's last child lies beyond the
                // visible right edge. Example: child at x 0 with width 1200, strip at x 0 with
                // width 400 and scrollX 800, giving 1200 - 1200 = 0, which counts as the end.
                View view = hsv.getChildAt(hsv.getChildCount() - 1);
                int diff = (int) (view.getX() + view.getWidth() - (hsv.getWidth() + hsv.getX() + hsv.getScrollX()));

                // Scrolled to the end: load the next page of top episodes
                if (diff <= 0) {
                    // Scroll events keep arriving while the strip sits at its end, and the loading
                    // flag makes the ones during a pending request return at once.
                    loadTopEpisodes();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets a new list, so its header is built and added again.
        mRlTopEpisodesHeaderView = null;
    }

    public void onHiddenChanged(boolean hide) {
        try {
            super.onHiddenChanged(hide);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Appends one view per episode to the strip, so successive pages accumulate in arrival order.
     * It depends on mInflater and mLlTopEpisodesRoot from initUI and returns early if the batch or
     * the strip container is missing.
     */
    private void addTopEpisodesViewToHeader(ArrayList<PodCast> arrTopEpisodes) {
        if (arrTopEpisodes == null || arrTopEpisodes.size() == 0)
            return;

        if (mLlTopEpisodesRoot == null)
            return;

        for (int i = 0; i < arrTopEpisodes.size(); i++) {
            final PodCast objSpecificTopEpisode = arrTopEpisodes.get(i);

            View vwTopEpisode = mInflater.inflate(R.layout.lvitem_podcast_top_episodes, null);

            TextView txtEpisodeNumberTitle = (TextView) vwTopEpisode.findViewById(R.id.txt_lvitem_top_episode_epnumber_title);
            txtEpisodeNumberTitle.setTypeface(Globals.gTfBentonsansBook);

            TextView txtEpisodeNumber = (TextView) vwTopEpisode.findViewById(R.id.txt_lvitem_article_top_episode_epnumber);
            txtEpisodeNumber.setText(objSpecificTopEpisode.episodeNumberString);
            txtEpisodeNumber.setTypeface(Globals.gTfDidot, Typeface.BOLD);

            TextView txtTopEpisodeTitle = (TextView) vwTopEpisode.findViewById(R.id.txt_podcast_top_episode);
            txtTopEpisodeTitle.setText(objSpecificTopEpisode.title);
            txtTopEpisodeTitle.setTypeface(Globals.gTfBentonsansBook);

            // Blank or null URLs skip the image request, which leaves the image view as the layout
            // defines it. Otherwise the cycled placeholder shows while loading and again on error.
            if (objSpecificTopEpisode.imageUrl != null && !objSpecificTopEpisode.imageUrl.trim().equals("")) {
                RequestCreator creator = Picasso.get().load(objSpecificTopEpisode.imageUrl);
                creator.placeholder(placeHolderImages[i % 3])
                        .error(placeHolderImages[i % 3])
                        .into((ImageView) vwTopEpisode.findViewById(R.id.iv_podcast_top_episode_image));
            }

            // The episode is stored as the view's tag, so the click handler reads it back from the
            // clicked view rather than capturing the loop variable.
            vwTopEpisode.setTag(objSpecificTopEpisode);
            vwTopEpisode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        PodCast objPodCast = (PodCast) view.getTag();
                        if (objPodCast == null)
                            return;
                        MainActivity.instance.playPodCast(objPodCast);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            mLlTopEpisodesRoot.addView(vwTopEpisode);
        }
    }

    /**
     * Requests page mTopEpisodesPageIndex of the top-episode feed (flag true). A call made while a
     * request is pending returns without doing anything.
     */
    private void loadTopEpisodes() {
        try {
            if (mIsTopEpisodesLoading)
                return;
            mIsTopEpisodesLoading = true;
            CommunicationAPIManager commManager = new CommunicationAPIManager(getActivity());

            commManager.sendGetPodCastsRequest(
                    mTopEpisodesPageIndex,
                    true,
                    new ResponseDelegate() {
                        @Override
                        public void succeed(final String strResponse) {
                            try {
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cleared before parsing, so a reply that fails to parse
                                        // still lets the next scroll try again with the same page
                                        // index.
                                        mIsTopEpisodesLoading = false;
                                        try {
                                            if (strResponse != null) {
                                                ArrayList<PodCast> arrTopEpisodes = Globals.getPodCastsFromString(strResponse);

                                                if (mArrTopEpisodes == null) {
                                                    mArrTopEpisodes = new ArrayList<>();
                                                }

                                                if (arrTopEpisodes != null && arrTopEpisodes.size() > 0) {
                                                    // The index only moves and views are only added for
                                                    // a non-empty page, so an empty reply leaves the
                                                    // strip and index unchanged.
                                                    mTopEpisodesPageIndex++;
                                                    mArrTopEpisodes.addAll(arrTopEpisodes);
                                                    addTopEpisodesViewToHeader(arrTopEpisodes);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        public void failed(String strResponse) {
                            // A failed request only releases the flag, so the next trigger retries
                            // the same page.
                            mIsTopEpisodesLoading = false;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page mPodCastsPageIndex of the main list (flag false). It runs from onCreateView
     * for page 1 and from onLoadMorePodcast after that, and returns at once while a request is
     * pending.
     */
    private void loadPodCasts() {
        try {
            if (mIsPodCastsLoading)
                return;
            mIsPodCastsLoading = true;
            CommunicationAPIManager commManager = new CommunicationAPIManager(getActivity());

            commManager.sendGetPodCastsRequest(
                    mPodCastsPageIndex,
                    false,
                    new ResponseDelegate() {
                        @Override
                        public void succeed(final String strResponse) {
                            try {
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cleared first so any outcome of the parse below frees
                                        // the feed for the next load-more.
                                        mIsPodCastsLoading = false;
                                        try {
                                            if (strResponse != null) {
                                                ArrayList<PodCast> arrPodCasts = Globals.getPodCastsFromString(strResponse);

                                                if (mArrPodCasts == null) {
                                                    mArrPodCasts = new ArrayList<>();
                                                }

                                                // Only a non-empty page advances the index and grows
                                                // the static list.
                                                if (arrPodCasts != null && arrPodCasts.size() > 0) {
                                                    mPodCastsPageIndex++;
                                                    mArrPodCasts.addAll(arrPodCasts);

                                                    // The index has just moved past the first
                                                    // page: keep a global copy of it.
                                                    if (mPodCastsPageIndex == 2) {
                                                        if (Globals.gPodCasts == null) {
                                                            Globals.gPodCasts = new ArrayList<>();
                                                        } else {
                                                            Globals.gPodCasts.clear();
                                                        }
                                                        Globals.gPodCasts.addAll(arrPodCasts);
                                                    }
                                                }
                                                // The adapter receives just this page, while the
                                                // now-playing fragment, when present, receives the
                                                // whole accumulated static list.
                                                mAdapterPodCast.addData(arrPodCasts);
                                                if (MainActivity.instance.mFragNowPlaying != null) {
                                                    MainActivity.instance.mFragNowPlaying.setPodCasts(FragPodCasts.mArrPodCasts);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Releasing the flag lets a later load-more ask for the same page again.
                        public void failed(String strResponse) {
                            mIsPodCastsLoading = false;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position argument is unused: any trigger asks for the next page, and it is dropped while
     * a list request is pending.
     */
    @Override
    public void onLoadMorePodcast(int position) {
        loadPodCasts();
    }
}
