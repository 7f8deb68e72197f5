package org.gallanix.beherenow.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.VideoViewActivity;
import org.gallanix.beherenow.adapters.VideoAdapter;
import org.gallanix.beherenow.callbacks.VideoLoadMoreCallback;
import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

/**
 * Shows videos in a list, one page per request, using the next-page token from each response. The
 * header row opens the donation page in a browser.
 */
public class FragVideos extends Fragment implements VideoLoadMoreCallback{

	private View rootView;
	private ListView mLvVideos;
	private VideoAdapter mAdapterVideo;

	public static  ArrayList<Article> mArrVideos;

	private int m_nArticleIndex = 0;
	private View mRlVideoHeaderView = null;
	private boolean mIsLoading;
	/**
	 * An empty token requests the first page. After each successful load it holds the response's
	 * nextPageToken, or null once a page comes back without one, which ends load-more.
	 */
	private String nextPageVideoToken = "";

	public FragVideos() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try{
			rootView = inflater.inflate(R.layout.frag_videos, container, false);

			initData();
			initUI();
			eventHandlers();
			// The page argument is not used by the request. nextPageVideoToken alone decides which
			// page is fetched.
			loadVideo(m_nArticleIndex);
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
			mLvVideos = (ListView) rootView.findViewById(R.id.lv_frag_videos_content);

			// The header is added only while none exists. The item click handler shifts positions
			// by one whenever it exists.
			if(mRlVideoHeaderView == null){
				mRlVideoHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lvitem_header, null);
				mLvVideos.addHeaderView(mRlVideoHeaderView);
			}

			mAdapterVideo = new VideoAdapter(getContext(), mArrVideos, FragVideos.this);
			mLvVideos.setAdapter(mAdapterVideo);
			mAdapterVideo.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Initialize global data.
	 */
	private void initData() {

		// Empties the previous list, then replaces it with a new empty one that the adapter is
		// built on.
		if(mArrVideos != null)
			mArrVideos.clear();
		mArrVideos = new ArrayList<>();
	}

	/**
	 * Set event handler
	 */
	private void eventHandlers() {

		if(mRlVideoHeaderView != null){
			mRlVideoHeaderView.findViewById(R.id.rl_lvitem_wow_header_title_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://www.donation-site.example/mobile-donate/"));
					startActivity(intent);
				}
			});
		}

		mLvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Article obj = null;
					// the header view takes the first list position
					if(mRlVideoHeaderView == null){
						obj = (Article) mAdapterVideo.getItem(position);
					} else {
						obj = (Article) mAdapterVideo.getItem(position - 1);
					}
					if(obj != null) {
						// Only items with a url open the player. Items without one ignore the tap.
						if(obj.url != null) {
							Intent i = new Intent(getActivity(), VideoViewActivity.class);
							Bundle extras = new Bundle();
							extras.putString("url", obj.url);
							i.putExtras(extras);
							getActivity().startActivity(i);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		});

	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        try{
            super.onHiddenChanged(hidden);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Load New Videos from network
	 */
	private void loadVideo(int pageNumber) {
		try{
			// Prevents overlapping requests. The flag is cleared in both succeed and failed.
			// A null token means the last page has been loaded.
			if(mIsLoading || nextPageVideoToken == null)
				return;

			mIsLoading = true;
			final CommunicationAPIManager networkManager = new CommunicationAPIManager(getActivity());
			networkManager.sendGetVideosRequest(nextPageVideoToken, new ResponseDelegate() {
				@Override
				public void succeed(final String strResponse) {
					try{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cleared before parsing, so a malformed response does not block
								// later loads.
								mIsLoading = false;
								try {
									if(strResponse != null){
										JSONObject rss = new JSONObject(strResponse);

										JSONArray entry = rss.optJSONArray("items");
										// A response without "items" leaves the list unchanged and
										// only advances the token.
										if(entry == null){
											nextPageVideoToken = rss.optString("nextPageToken", null);
											return;
										}

										// Holds just this page. The adapter appends it through
										// addData rather than being rebound.
										mArrVideos = new ArrayList<>();
										for (int i = 0; i < entry.length(); i++)
										{
											Article entry_row = new Article(entry.getJSONObject(i));
											// Entries whose parsing did not succeed are dropped.
											if(entry_row.isSuccess){
												mArrVideos.add(entry_row);
											}
										}

										mAdapterVideo.addData(mArrVideos);
										// first page: keep a global copy of the videos
										if(nextPageVideoToken.equals("")) {
											if (Globals.gVideos == null) {
												Globals.gVideos = new ArrayList<>();
											} else {
												Globals.gVideos.clear();
											}
											Globals.gVideos.addAll(mArrVideos);
										}
										// This must run after the first-page check, because the
										// still-empty token is what marks the first page. If
										// nextPageToken is absent, the token becomes null and no
										// more pages are asked for.
										nextPageVideoToken = rss.optString("nextPageToken", null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}catch (Exception e){e.printStackTrace();}
				}

				@Override
				public void failed(String strErrorMessage) {
					// Clears the flag so a later load-more can retry. The token is left unchanged.
					mIsLoading = false;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadMoreVideo(int position) {
		// The position passed by the adapter is forwarded, but loadVideo pages by token, not by this
		// value.
		loadVideo(position);
	}

}
