/*
 * Feeds a list with mixed search results, Article and PodCast objects, using one recycled row
 * layout for both kinds. The constructor copies the first batch, addData appends later batches and
 * redraws, and resetData empties the list. getView picks the fields to show from each item's
 * runtime type. Each time the last row is bound, it tells the SearchResultLoadMore callback that
 * row's position.
 */
package org.gallanix.beherenow.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.gallanix.beherenow.R;
import org.gallanix.beherenow.callbacks.SearchResultLoadMore;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Holds Article and PodCast items. For any other type, getView sets only the typefaces, so a
     * recycled row keeps the text and image it showed before.
     */
    private ArrayList<Object> mArrSearchResults;
    private Context mContext;
    private SearchResultLoadMore mCallBack;

    public SearchResultAdapter(Context c, ArrayList<Object> arrSearchResults, SearchResultLoadMore callBack)
    {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        mCallBack = callBack;
        // Copies the caller's items into a list the adapter owns, so addData and resetData never
        // change the caller's list. A null or empty argument gives an empty adapter.
        mArrSearchResults = new ArrayList<Object>();
        if (arrSearchResults != null && arrSearchResults.size() > 0)
        {
            mArrSearchResults.addAll(arrSearchResults);
        }
    }

    public void addData(ArrayList<Object> arrSearchResults)
    {
        if (mArrSearchResults == null)
        {
            mArrSearchResults = new ArrayList<Object>();
        }
        // A null or empty batch returns before notifyDataSetChanged, so the list is not redrawn.
        if (arrSearchResults == null || arrSearchResults.size() == 0)
        {
            return;
        }
        mArrSearchResults.addAll(arrSearchResults);
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place and always notifies, even when it was already empty, so the list
     * shows no rows afterwards.
     */
    public void resetData()
    {
        if (mArrSearchResults != null) {
            mArrSearchResults.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mArrSearchResults == null ? 0 : mArrSearchResults.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position outside 0..size-1. getView then matches neither type branch.
        return (mArrSearchResults != null && position < mArrSearchResults.size() && position >= 0 ? mArrSearchResults.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay with an item after resetData.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        Object obj;
        try
        {
            obj = getItem(position);
            if (v == null) {
                // Inflates only when there is no view to reuse. The branches below must therefore
                // reset everything a previous item could have set.
                v = mInflater.inflate(R.layout.lvitem_search_item, null);
            }

            ((TextView) v.findViewById(R.id.txt_search_item_contents_type)).setTypeface(Globals.gTfBentonsansMedium);

            ((TextView) v.findViewById(R.id.txt_lvitem_article_search_item_playlist_video_epnumber)).setTypeface(Globals.gTfDidot, Typeface.BOLD);
            ((TextView) v.findViewById(R.id.txt_lvitem_search_item_playlist_video_epnumber_title)).setTypeface(Globals.gTfBentonsansBook);
            ((TextView) v.findViewById(R.id.txt_search_item_contents_title)).setTypeface(Globals.gTfBentonsansRegular);
            ((TextView) v.findViewById(R.id.txt_search_item_contents_date)).setTypeface(Globals.gTfBentonsansBook);

            if (obj instanceof Article) {
                Article article = (Article)obj;

                // Hides the episode-number block, which only podcast rows show. A reused podcast
                // row would otherwise keep its episode number.
                v.findViewById(R.id.rl_lvitem_search_item_playlist_video_epnumber_root).setVisibility(View.GONE);

                if (article.isVideo) {
                    ((TextView) v.findViewById(R.id.txt_search_item_contents_type)).setText("VIDEO");
                    v.findViewById(R.id.iv_search_item_video_icon).setVisibility(View.VISIBLE);
                }
                else {
                    ((TextView) v.findViewById(R.id.txt_search_item_contents_type)).setText("ARTICLE");
                    v.findViewById(R.id.iv_search_item_video_icon).setVisibility(View.GONE);
                }

                ((TextView) v.findViewById(R.id.txt_search_item_contents_title)).setText(article.title);

                // Picasso is asked to load only when a URL exists. Otherwise the recycled image
                // view drops the previous item's image or pending load.
                if (article.imageUrl != null && !article.imageUrl.isEmpty())
                    Picasso.get().load(article.imageUrl).into(((ImageView) v.findViewById(R.id.iv_search_item_image)));
                else {
                    Picasso.get().cancelRequest((ImageView) v.findViewById(R.id.iv_search_item_image));
                    ((ImageView) v.findViewById(R.id.iv_search_item_image)).setImageDrawable(null);
                }

                ((TextView) v.findViewById(R.id.txt_search_item_contents_date)).setText(article.dateString);
            }
            else if (obj instanceof PodCast) {
                PodCast podcast = (PodCast)obj;

                // Shows the episode-number block again, because a reused article row leaves it
                // hidden.
                v.findViewById(R.id.rl_lvitem_search_item_playlist_video_epnumber_root).setVisibility(View.VISIBLE);

                ((TextView) v.findViewById(R.id.txt_search_item_contents_type)).setText("PODCAST");
                // Hides the video icon that a reused video article row may have left visible.
                v.findViewById(R.id.iv_search_item_video_icon).setVisibility(View.GONE);

                ((TextView) v.findViewById(R.id.txt_lvitem_article_search_item_playlist_video_epnumber)).setText(podcast.episodeNumberString);

                ((TextView) v.findViewById(R.id.txt_search_item_contents_title)).setText(podcast.title);
                if (podcast.imageUrl != null && !podcast.imageUrl.isEmpty())
                    Picasso.get().load(podcast.imageUrl).into(((ImageView) v.findViewById(R.id.iv_search_item_image)));
                else {
                    Picasso.get().cancelRequest((ImageView) v.findViewById(R.id.iv_search_item_image));
                    ((ImageView) v.findViewById(R.id.iv_search_item_image)).setImageDrawable(null);
                }

                ((TextView) v.findViewById(R.id.txt_search_item_contents_date)).setText(podcast.dateString + " - " + podcast.duration);
            }

            // With 20 items, binding position 19 calls the callback with 19. It fires again every
            // time that row is rebound, for example after scrolling away and back, so the callback
            // must tolerate repeated calls for one position.
            if (position == getCount() - 1 && mCallBack != null) {
                mCallBack.onLoadMoreSearchResults(position);
            }
        }
        catch (Exception e)
        {
            // Any exception while binding makes this row's view null.
            e.printStackTrace();
            return null;
        }
        return v;
    }
}
