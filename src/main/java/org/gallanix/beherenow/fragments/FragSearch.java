/*
 * Lets the user pick a searchable field on a cyclic wheel, then fetches matching content and lists
 * it in a results panel that fades in over the picker. A search sends two requests one after the
 * other without waiting: a paged category-articles request for the field's text and, when the
 * field maps to a playlist key, a single playlist-videos request. Both answers are applied on the
 * UI thread and append to one SearchResultAdapter, and each answer is dropped if mSearchSerial has
 * moved on since its request was sent. The adapter asks for the next article page through
 * SearchResultLoadMore, and tapping a row opens a web view, a video view or the podcast player.
 */
package org.gallanix.beherenow.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.widget.wheel.AbstractWheel;
import antistatic.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.gallanix.beherenow.MainActivity;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.VideoViewActivity;
import org.gallanix.beherenow.WebViewActivity;
import org.gallanix.beherenow.adapters.SearchResultAdapter;
import org.gallanix.beherenow.callbacks.SearchResultLoadMore;
import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

/**
 * Implements SearchResultLoadMore so the results adapter can ask this fragment for more rows; all
 * paging and request state lives in the fields below.
 */
public class FragSearch extends Fragment implements SearchResultLoadMore {
    private View rootView;
    private AbstractWheel mWvSearchableFields;
    private SearchableFieldAdapter mAdapterWVSearchableFields;
    private RelativeLayout mRlSearchResultsRoot, mRlSearchCriteriaRoot;
    private ListView mLvSearchResult;
    private SearchResultAdapter mAdapterSearchResult;
    /**
     * mArrSearchResult is created in initData and cleared on every reset, but the rows on screen
     * come from mAdapterSearchResult through addData. mArrTempSearchResult is replaced with a new
     * empty list on each performSearch call.
     */
    private ArrayList<Object> mArrSearchResult, mArrTempSearchResult;
    /**
     * Busy flags, one per request kind: each is set when its request is sent and cleared when the
     * answer for the current serial arrives, so two requests of the same kind never overlap.
     */
    private boolean mIsLoadingSearchArticles, mIsLoadingSearchVideos;
    /**
     * Set after the first successful playlist answer, even an empty one, so videos are fetched
     * once per search and are not paged.
     */
    private boolean mIsAllVideosLoaded = false;
    /**
     * Next article page to request. It starts at 1 and goes up by one only after a page that
     * returned at least one article or podcast.
     */
    private int mArticlesPage = 1;
    /**
     * Cleared once an article page comes back with neither articles nor podcasts; after that no
     * more article pages are requested until a reset.
     */
    private boolean mIsLoadableArticles = true;
    private String mNextPageToken;
    private TextView mTxtCurrentCriteria;
    /**
     * Field text of the current search, null until the first search. Load-more re-runs it, and
     * only a different text triggers a reset.
     */
    private String mLastLoadedCategory;
    /**
     * Generation counter bumped by every reset. Each request keeps the value it was sent with, and
     * its answer is applied only while the two still match.
     */
    private int mSearchSerial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.frag_search, container, false);
            // initData runs first so mArrSearchResult exists before resetSearch clears it; the
            // adapter is still null then, so its reset is skipped. eventHandlers comes last
            // because it uses the views that initUI looks up.
            initData();
            initUI();
            eventHandlers();
        } catch (Exception e) {
            // A failure is only logged; the view is returned as far as it was built, which is null
            // if inflation itself failed.
            e.printStackTrace();
        }
        return rootView;
    }

    private void initData() {
        mArrSearchResult = new ArrayList<Object>();
        resetSearch();
    }

    private void eventHandlers() {
        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               try {
                   Intent intent;
                   Bundle bundle;
                   // The item is looked up in the adapter by list position. A null item, or one
                   // that is neither an Article nor a PodCast, does nothing.
                   Object objTemp = mAdapterSearchResult.getItem(i);
                   if (objTemp == null)
                       return;

                   if (objTemp instanceof Article) {
                       Article article = (Article) objTemp;

                       // Non-video articles open in WebViewActivity and video articles in
                       // VideoViewActivity. Both get the article's url under the extra key "url"
                       // and slide in from the right.
                       if (!article.isVideo) {
                           if (article == null || article.url == null)
                               return;
                           intent = new Intent(getActivity(), WebViewActivity.class);
                           bundle = new Bundle();
                           bundle.putString("url", article.url);
                           intent.putExtras(bundle);
                           getActivity().startActivity(intent);
                           getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                       } else {
                           intent = new Intent(getActivity(), VideoViewActivity.class);
                           bundle = new Bundle();
                           bundle.putString("url", article.url);
                           intent.putExtras(bundle);
                           getActivity().startActivity(intent);
                           getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                       }
                   } else if (objTemp instanceof PodCast) {
                       PodCast podCast = (PodCast) objTemp;

                       if (podCast == null)
                           return;
                       // Podcasts do not open a new screen; they are handed to the main activity's
                       // player.
                       MainActivity.instance.playPodCast(podCast);
                   }
               } catch (Exception e) {
                    e.printStackTrace();
               }
            }
        });

        rootView.findViewById(R.id.rl_frag_search_popup_actions_shop_now_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands a fixed web address to whichever app handles ACTION_VIEW, so the page
                // opens outside this app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://store.example/"));
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.iv_frag_search_top_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.instance.hideSearchView();
            }
        });

        // An empty listener makes the root clickable, so taps on the search overlay are consumed
        // and do not reach views underneath it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootView.findViewById(R.id.rl_frag_search_popup_actions_search_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a search for the field under the wheel. The top icons are hidden only
                // once the fade-in of the results panel ends, so they stay visible during the
                // animation.
                Animation fai = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.fade_in_short);
                fai.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rootView.findViewById(R.id.rl_frag_search_top_icons_root).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The field text is copied to the results header, and the title is set back to the
                // loading text before the panel appears.
                mTxtCurrentCriteria.setText(mAdapterWVSearchableFields.getItemText(mWvSearchableFields.getCurrentItem()));
                ((TextView) rootView.findViewById(R.id.txt_frag_search_results_loading_title)).setText(R.string.loading);
                rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.VISIBLE);
                mRlSearchResultsRoot.setVisibility(View.VISIBLE);
                mRlSearchResultsRoot.startAnimation(fai);
                // The key is read back from the header and trimmed. Picking the same field again
                // after going back does not reset: the earlier rows stay and the next article page
                // is requested.
                performSearch(mTxtCurrentCriteria.getText().toString().trim());
            }
        });

        rootView.findViewById(R.id.rl_frag_search_results_top_icons_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back only fades the results panel out and shows the top icons again. The
                // list, page and serial are kept for the next search.
                Animation fao = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.fade_out_short);
                fao.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRlSearchResultsRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rootView.findViewById(R.id.rl_frag_search_top_icons_root).setVisibility(View.VISIBLE);
                mRlSearchResultsRoot.startAnimation(fao);
            }
        });
    }

    /**
     * Returns paging to page 1 and clears every loading and exhausted flag, so the next request
     * starts a fresh search. The serial moves on, so answers to an earlier search are ignored.
     */
    private void resetSearch() {
        mSearchSerial++;
        mArticlesPage = 1;
        mArrSearchResult.clear();
        mIsLoadingSearchArticles = false;
        mIsLoadingSearchVideos = false;
        mIsAllVideosLoaded = false;
        mIsLoadableArticles = true;
        if (mAdapterSearchResult != null)
            mAdapterSearchResult.resetData();
    }

    /**
     * Runs both for a new search and for load-more. While either request is in flight, a call with
     * the same key is dropped. The same key keeps the current page and flags; a different key
     * resets them first.
     */
    private void performSearch(String searchKey) {
        if ((mIsLoadingSearchVideos || mIsLoadingSearchArticles) && mLastLoadedCategory.equals(searchKey))
            return;

        if (searchKey == null || searchKey.isEmpty())
            return;

        // Only a new key bumps the serial, so answers still in flight for the old key are ignored
        // when they arrive.
        if (!searchKey.equals(mLastLoadedCategory))
            resetSearch();

        mLastLoadedCategory = searchKey;

        String playlistId = "";
        // Field names and playlist keys are parallel arrays matched by index. A key that matches
        // no field leaves playlistId empty, the video request then returns at once, and only
        // articles are fetched.
        for (int i = 0; i < Define.gSearchableFields.length; i++) {
            if (searchKey.equals(Define.gSearchableFields[i])) {
                playlistId = Define.gSearchableFieldsKeys[i];
                break;
            }
        }

        if (mArrTempSearchResult != null)
            mArrTempSearchResult.clear();

        mArrTempSearchResult = new ArrayList<Object>();

        // perform search articles
        performSearchArticles(searchKey);
        // Each request checks its own guards. On load-more the video call returns at once because
        // mIsAllVideosLoaded is already set, so only the article page advances.
        performSearchPlaylistVideo(playlistId);
    }

    private void performSearchPlaylistVideo(String playlistId) {
        try {
            // Returns without sending when there is no playlist key, a video request is already
            // out, or videos were already loaded for this search.
            if (playlistId == null || playlistId.isEmpty())
                return;
            if (mIsLoadingSearchVideos)
                return;
            if (mIsAllVideosLoaded)
                return;
            mIsLoadingSearchVideos = true;
            final int serial = mSearchSerial;

            CommunicationAPIManager api = new CommunicationAPIManager(MainActivity.instance);
            api.sendGetPlaylistVideos(playlistId, new ResponseDelegate() {
                @Override
                public void succeed(final String strResponse) {
                    try {
                        // The answer is applied on the UI thread because it changes the adapter
                        // and views.
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An answer for an older search is dropped and leaves the newer
                                // search's busy flag as it is.
                                if (serial != mSearchSerial)
                                    return;
                                mIsLoadingSearchVideos = false;
                                // Marked as loaded even for a null response, so this search does
                                // not ask for videos again.
                                mIsAllVideosLoaded = true;
                                try {
                                    if (strResponse == null) {
                                        if (mAdapterSearchResult.getCount() == 0) {
                                            ((TextView) rootView.findViewById(R.id.txt_frag_search_results_loading_title)).setText("NO RESULTS FOUND");
                                            rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.VISIBLE);
                                        } else
                                            rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.GONE);
                                        return;
                                    }
                                    JSONObject json = new JSONObject(strResponse);
                                    // Only the "items" array is read. Each entry becomes a video
                                    // Article, and entries whose isSuccess is false are skipped,
                                    // so fewer rows than items can arrive.
                                    if (json.has("items")) {
                                        JSONArray items = json.optJSONArray("items");
                                        ArrayList<Object> arrVideos = new ArrayList<>();
                                        if (items != null) {
                                            for (int i = 0; i < items.length(); i++) {
                                                Article article = new Article(items.getJSONObject(i), true);
                                                if (!article.isSuccess)
                                                    continue;
                                                arrVideos.add(article);
                                            }
                                            mAdapterSearchResult.addData(arrVideos);
                                        }
                                    }

                                    // While the list is empty the title is shown with whatever
                                    // text it already holds: the loading text or an earlier
                                    // no-results message. The title is shared with the article
                                    // answer, so whichever answer comes last decides whether it is
                                    // shown.
                                    if (mAdapterSearchResult.getCount() == 0)
                                        rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.VISIBLE);
                                    else
                                        rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(String errMsg) {
                    // A failure only clears the busy flag and leaves the title as it is.
                    // mIsAllVideosLoaded stays false, so the next load-more asks for the playlist
                    // again.
                    if (serial == mSearchSerial)
                        mIsLoadingSearchVideos = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performSearchArticles(String searchKey) {
        try {
            if (searchKey == null || searchKey.isEmpty())
                return;
            // Returns without sending when paging has ended for this search or an article request
            // is already out.
            if (!mIsLoadableArticles)
                return;
            if (mIsLoadingSearchArticles)
                return;
            mIsLoadableArticles = true;
            mIsLoadingSearchArticles = true;
            final int serial = mSearchSerial;
            // The key is normalised before sending: "&" and "/" become spaces, runs of three and
            // then two spaces become one, and the spaces become underscores. For example "Art &
            // Design" turns into "Art   Design", then "Art Design", then "Art_Design".
            searchKey = searchKey.replaceAll("&", " ").replaceAll("/", " ").replaceAll("   ", " ").replaceAll("  ", " ").replaceAll(" ", "_");
            CommunicationAPIManager api = new CommunicationAPIManager(MainActivity.instance);
            // The request carries the current page number. The page only advances in the answer,
            // and the busy flag stops a second request, so the same page is never asked for twice
            // at once.
            api.sendGetCategoryArticlesRequest(searchKey, mArticlesPage, new ResponseDelegate() {
                @Override
                public void succeed(final String strResponse) {
                    try {
                        MainActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (serial != mSearchSerial)
                                    return;
                                try {
                                    mIsLoadingSearchArticles = false;
                                    if (strResponse != null) {
                                        // Articles and podcasts are both parsed from the same
                                        // response text.
                                        ArrayList<Article> arrArticles = Globals.getArticlesFromString(strResponse);
                                        ArrayList<PodCast> arrPodcasts = Globals.getPodCastsFromString(strResponse);
                                        // A page with neither kind ends paging for this search and
                                        // only updates the title; the page counter is not
                                        // advanced.
                                        if ((arrArticles == null || arrArticles.size() == 0) && (arrPodcasts == null || arrPodcasts.size() == 0)) {
                                            mIsLoadableArticles = false;
                                            if (mAdapterSearchResult.getCount() == 0) {
                                                ((TextView) rootView.findViewById(R.id.txt_frag_search_results_loading_title)).setText("NO RESULTS FOUND");
                                                rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.VISIBLE);
                                            } else
                                                rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.GONE);
                                            return;
                                        }
                                        // Advanced only after a non-empty page, so the next
                                        // load-more asks for the page after this one.
                                        mArticlesPage++;

                                        ArrayList<Object> arrData = new ArrayList<Object>();
                                        if (arrArticles != null && arrArticles.size() > 0)
                                            arrData.addAll(arrArticles);
                                        if (arrPodcasts != null && arrPodcasts.size() > 0)
                                            arrData.addAll(arrPodcasts);
                                        // Sorting is needed only when both kinds are present,
                                        // because they were appended as two blocks. With one kind,
                                        // the order Globals returned is kept.
                                        if (arrArticles != null && arrArticles.size() > 0 && arrPodcasts != null && arrPodcasts.size() > 0) {
                                            // The pairwise swaps put the newest date first. For
                                            // dates 1, 3, 2 the list becomes 3, 1, 2 after i = 0
                                            // and 3, 2, 1 after i = 1. Only this page is sorted;
                                            // rows from earlier pages are not reordered.
                                            for (int i = 0; i < arrData.size() - 1; i++) {
                                                for (int j = i + 1; j < arrData.size(); j++) {
                                                    Date date1 = new Date(), date2 = new Date();

                                                    if (arrData.get(i) instanceof Article)
                                                        date1 = ((Article) arrData.get(i)).date;
                                                    else if (arrData.get(i) instanceof PodCast)
                                                        date1 = ((PodCast) arrData.get(i)).date;

                                                    if (arrData.get(j) instanceof Article)
                                                        date2 = ((Article) arrData.get(j)).date;
                                                    else if (arrData.get(j) instanceof PodCast)
                                                        date2 = ((PodCast) arrData.get(j)).date;

                                                    if (date2.getTime() > date1.getTime()) {
                                                        Object temp = arrData.get(i);
                                                        arrData.set(i, arrData.get(j));
                                                        arrData.set(j, temp);
                                                    }
                                                }
                                            }
                                        }
                                        if (arrData.size() == 0)
                                            mIsLoadableArticles = false;
                                        mAdapterSearchResult.addData(arrData);
                                    }
                                    // Also reached for a null response, such as the one a failure
                                    // passes in. In that case the title shows the no-results text
                                    // only while the list is still empty.
                                    if (mAdapterSearchResult.getCount() == 0) {
                                        ((TextView) rootView.findViewById(R.id.txt_frag_search_results_loading_title)).setText("NO RESULTS FOUND");
                                        rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.VISIBLE);
                                    } else
                                        rootView.findViewById(R.id.txt_frag_search_results_loading_title).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(String errMsg) {
                    // A failure is handled as an answer with nothing in it, on the UI thread: the
                    // busy flag clears and the page stays, so load-more requests the same page
                    // again.
                    succeed(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortTempSearchResult() {
        if (mArrTempSearchResult != null) {
            int count = mArrTempSearchResult.size();
        }
    }

    private void initUI() {
        mWvSearchableFields = (AbstractWheel)rootView.findViewById(R.id.wv_frag_search_popup_actions_searchable_fields);
        // Ten rows are visible, and the wheel is cyclic, so scrolling past the last field wraps to
        // the first.
        mWvSearchableFields.setVisibleItems(10);
        mAdapterWVSearchableFields = new SearchableFieldAdapter(MainActivity.instance);
        mAdapterWVSearchableFields.setTextColor(getResources().getColor(R.color.main_bg_color));
        mWvSearchableFields.setViewAdapter(mAdapterWVSearchableFields);
        mWvSearchableFields.setCyclic(true);

        ((TextView) rootView.findViewById(R.id.txt_frag_search_popup_actions_title)).setTypeface(Globals.gTfDidot, Typeface.BOLD);
        ((TextView) rootView.findViewById(R.id.txt_frag_search_popup_actions_store_title)).setTypeface(Globals.gTfDidot, Typeface.BOLD);

        mRlSearchResultsRoot = (RelativeLayout)rootView.findViewById(R.id.rl_frag_search_results_root);
        // The results panel starts hidden and the criteria panel visible; the search button fades
        // the results panel in over it.
        mRlSearchResultsRoot.setVisibility(View.GONE);
        mRlSearchCriteriaRoot = (RelativeLayout)rootView.findViewById(R.id.rl_frag_search_criteria_root);
        mRlSearchCriteriaRoot.setVisibility(View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.txt_frag_search_results_top_back_title)).setTypeface(Globals.gTfDidot);
        ((TextView) rootView.findViewById(R.id.txt_frag_search_results_contents_title)).setTypeface(Globals.gTfDidot, Typeface.BOLD);
        mTxtCurrentCriteria = (TextView) rootView.findViewById(R.id.txt_frag_search_results_current_criteria);
        mTxtCurrentCriteria.setTypeface(Globals.gTfBentonsansBook);

        mLvSearchResult = (ListView)rootView.findViewById(R.id.lv_frag_search_result);
        // The adapter starts with no data and gets this fragment as its SearchResultLoadMore
        // callback. Rows are added only by the request callbacks through addData.
        mAdapterSearchResult = new SearchResultAdapter(MainActivity.instance, null, this);
        mLvSearchResult.setAdapter(mAdapterSearchResult);
        mAdapterSearchResult.notifyDataSetChanged();
    }

    /* Search searchable fields adapter */
    private class SearchableFieldAdapter extends AbstractWheelTextAdapter {
        protected SearchableFieldAdapter(Context context) {
            super(context);
        }

        /**
         * Every item view from the base adapter gets text size 25 when it is a TextView; other
         * views are returned unchanged.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            if (view != null && view instanceof TextView) {
                ((TextView)view).setTextSize(25);
            }
            return view;
        }

        /**
         * Count and text both come from Define.gSearchableFields, so a wheel index is also an
         * index into that array and into the parallel playlist keys.
         */
        @Override
        public int getItemsCount() {
            return Define.gSearchableFields.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return Define.gSearchableFields[index];
        }
    }

    /**
     * The position argument is ignored. It re-runs the last key, which continues paging without a
     * reset. It does nothing before the first search, while the key is still null.
     */
    @Override
    public void onLoadMoreSearchResults(int position) {
        // Articles continue from mArticlesPage, and the video request is skipped once
        // mIsAllVideosLoaded is set, so load-more only adds article pages.
        performSearch(mLastLoadedCategory);
    }
}
