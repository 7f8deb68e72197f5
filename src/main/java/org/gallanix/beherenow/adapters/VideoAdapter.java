/*
 * Binds a list of Article videos into rows that show a title, day, upper-cased month, a background
 * image and a share button. The constructor copies the first batch and builds three ImageOptions
 * from the placeholder drawables. addData appends further batches. While Picasso loads or fails,
 * getView rotates the placeholder colour by row position. Binding the last row reports its
 * position to the VideoLoadMoreCallback.
 */
package org.gallanix.beherenow.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.gallanix.beherenow.R;
import org.gallanix.beherenow.callbacks.VideoLoadMoreCallback;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;

public class VideoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Article> mArrVideos;
    private Context mContext;
    private VideoLoadMoreCallback mCallback;
    private ImageOptions[] mImageOptions;
    /**
     * Indexed by (position + 1) % 3. Position 0 gets green, 1 orange, 2 blue, and 3 green again.
     */
    private int[] placeHolderImages = new int[]{R.drawable.placeholder_blue, R.drawable.placeholder_green, R.drawable.placeholder_orange};

    public VideoAdapter(Context c, ArrayList<Article> arrVideos, VideoLoadMoreCallback callback)
    {
        mContext = c;
        if (mArrVideos != null)
        {
            mArrVideos.clear();
        }
        // Copies into a list the adapter owns. A null or empty argument leaves it empty.
        mArrVideos = new ArrayList<Article>();
        if (arrVideos != null && arrVideos.size() > 0)
        {
            mArrVideos.addAll(arrVideos);
        }
        mInflater = LayoutInflater.from(mContext);
        mCallback = callback;

        // Each option gets a preset bitmap decoded from one placeholder drawable and the same
        // drawable as its fallback.
        ImageOptions options1 = new ImageOptions();
        options1.animation = -3;
        options1.memCache = false;
        options1.fileCache = false;
        options1.targetWidth = 10;
        options1.preset = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_blue);
        options1.fallback = R.drawable.placeholder_blue;

        ImageOptions options2 = new ImageOptions();
        options2.animation = -3;
        options2.memCache = false;
        options2.fileCache = false;
        options1.targetWidth = 10;
        options2.preset = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_green);
        options2.fallback = R.drawable.placeholder_green;

        ImageOptions options3 = new ImageOptions();
        options3.animation = -3;
        options3.memCache = false;
        options3.fileCache = false;
        options1.targetWidth = 10;
        options3.preset = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_orange);
        options3.fallback = R.drawable.placeholder_orange;

        // The slot order blue, green, orange matches placeHolderImages.
        mImageOptions = new ImageOptions[3];
        mImageOptions[0] = options1;
        mImageOptions[1] = options2;
        mImageOptions[2] = options3;
    }

    public void addData(ArrayList<Article> arrVideos)
    {
        if (mArrVideos == null)
        {
            mArrVideos = new ArrayList<Article>();
        }
        // Unlike the search adapter, this notifies even when the batch is null or empty.
        if (arrVideos != null && arrVideos.size() > 0)
        {

            mArrVideos.addAll(arrVideos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrVideos == null ? 0 : mArrVideos.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which makes getView return a null row.
        if (mArrVideos == null || position >= mArrVideos.size() || position < 0)
        {
            return null;
        }
        else
            return mArrVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        try
        {
            // The item is final so the share listener below can capture it.
            final Article video = (Article)getItem(position);
            if (video == null)
            {
                return null;
            }

            if (v == null) {
                v = mInflater.inflate(R.layout.lvitem_video, null);
            }

            ((TextView) v.findViewById(R.id.txt_lvitem_video_title)).setText(video.title);
            ((TextView) v.findViewById(R.id.txt_lvitem_video_date_day)).setText(video.day);
            ((TextView) v.findViewById(R.id.txt_lvitem_video_date_month)).setText(video.month.toUpperCase());

            ((TextView) v.findViewById(R.id.txt_lvitem_video_title)).setTypeface(Globals.gTfBentonsansRegular);
            ((TextView) v.findViewById(R.id.txt_lvitem_video_date_day)).setTypeface(Globals.gTfDidot, Typeface.BOLD);

            // Trimming makes a URL of only spaces count as missing.
            if (video.imageUrl != null && !video.imageUrl.trim().equals(""))
            {
                // The same placeholder is used while loading and on error, so a failed load looks
                // like a row without a URL.
                Picasso.get().load(video.imageUrl).placeholder(placeHolderImages[(position + 1) % 3]).error(placeHolderImages[(position + 1) % 3]).into(( (ImageView) v.findViewById(R.id.iv_lvitem_video_bg) ) );
            }
            else
            {
                // A recycled row drops the image, or the pending load, of the video it showed.
                Picasso.get().cancelRequest((ImageView) v.findViewById(R.id.iv_lvitem_video_bg));
                ((ImageView) v.findViewById(R.id.iv_lvitem_video_bg)).setImageResource(placeHolderImages[(position + 1) % 3]);
            }

            // With 10 videos, binding position 9 calls onLoadMoreVideo(9). Rebinding that row
            // calls it again.
            if (position == getCount() - 1 && mCallback != null)
            {
                mCallback.onLoadMoreVideo(position);
            }

            // A new listener is set on every bind, so a reused row shares the video it currently
            // shows.
            v.findViewById(R.id.iv_lvitem_video_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The text sent is the title, a newline, then the video URL.
                        String shareBody = video.title
                               + "\n" + video.url;
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        // Failures are printed and swallowed, so a failed share only means no
                        // chooser appears.
                        mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // The row keeps what was bound before the error; a null row would crash the list.
            e.printStackTrace();
            return v;
        }
        return v;
    }
}
