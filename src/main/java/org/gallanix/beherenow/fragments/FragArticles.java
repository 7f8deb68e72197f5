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

import org.gallanix.beherenow.R;
import org.gallanix.beherenow.WebViewActivity;
import org.gallanix.beherenow.adapters.ArticleAdapter;
import org.gallanix.beherenow.callbacks.ArticleLoadMoreCallback;
import org.gallanix.beherenow.communication.CommunicationAPIManager;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.comm.ResponseDelegate;

/**
 * Shows the site's articles in a list, one page per request, from page 1 on while pages bring
 * articles. The header row opens the donation page in a browser.
 */
public class FragArticles extends Fragment implements ArticleLoadMoreCallback {

	private View rootView;
	private ListView mLvArticles;
	private ArticleAdapter mAdapterArticle;

	public static ArrayList<Article> mArrArticles;

	/**
	 * The next page to request. It advances only when a page brings articles.
	 */
	private int m_nArticlePage = 1;
	private View mRlArticleHeaderView = null;
	/**
	 * Set once a page brings no articles. After that, loadArticles returns immediately.
	 */
	private boolean mLastArticleLoaded = false;
	private boolean mIsLoading = false;

	public FragArticles() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try{
			rootView = inflater.inflate(R.layout.frag_articles, container, false);

			initData();
			initUI();
			eventHandlers();
			loadArticles();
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
			mLvArticles = (ListView) rootView.findViewById(R.id.lv_frag_articles_content);

			if(mRlArticleHeaderView == null){
				mRlArticleHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lvitem_header, null);
				mLvArticles.addHeaderView(mRlArticleHeaderView);
			}

			mAdapterArticle = new ArticleAdapter(getContext(), mArrArticles, FragArticles.this);
			mLvArticles.setAdapter(mAdapterArticle);
			mAdapterArticle.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Initialize global data.
	 */
	private void initData() {

		if(mArrArticles != null)
			mArrArticles.clear();
		mArrArticles = new ArrayList<>();
	}

	/**
	 * Set event handler
	 */
	private void eventHandlers() {

		if(mRlArticleHeaderView != null){
			mRlArticleHeaderView.findViewById(R.id.rl_lvitem_wow_header_title_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://www.donation-site.example/mobile-donate/"));
					startActivity(intent);
				}
			});
		}

		mLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Article obj = null;
					// the header view takes the first list position
					if(mRlArticleHeaderView == null){
						obj = (Article) mAdapterArticle.getItem(position);
					} else {
						obj = (Article) mAdapterArticle.getItem(position - 1);
					}
					if(obj != null && obj.url != null) {
						Intent i = new Intent(getActivity(), WebViewActivity.class);
						Bundle extras = new Bundle();
						extras.putString("url", obj.url);
						i.putExtras(extras);
						getActivity().startActivity(i);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
	 * Load the next page of articles from network
	 */
	private void loadArticles() {
		try{
			// Stops after the last page, and prevents a second request while one is in flight.
			if(mLastArticleLoaded || mIsLoading)
				return;

			mIsLoading = true;
			final CommunicationAPIManager networkManager = new CommunicationAPIManager(getActivity());
			networkManager.sendGetArticlesRequest(m_nArticlePage, new ResponseDelegate() {
				@Override
				public void succeed(final String strResponse) {
					try{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mIsLoading = false;
								try {
									ArrayList<Article> arrArticles = Globals.getArticlesFromString(strResponse);
									if(arrArticles.size() == 0){
										mLastArticleLoaded = true;
										return;
									}

									// first page: keep a global copy of the articles
									if(m_nArticlePage == 1) {
										if (Globals.gArticles == null) {
											Globals.gArticles = new ArrayList<>();
										} else {
											Globals.gArticles.clear();
										}
										Globals.gArticles.addAll(arrArticles);
									}
									m_nArticlePage++;
									mArrArticles.addAll(arrArticles);
									mAdapterArticle.addData(arrArticles);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}catch (Exception e){e.printStackTrace();}
				}

				@Override
				public void failed(String strErrorMessage) {
					// Clears the flag so a later load-more can retry the same page.
					mIsLoading = false;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMoreArticle(int position) {
		loadArticles();
	}
}
