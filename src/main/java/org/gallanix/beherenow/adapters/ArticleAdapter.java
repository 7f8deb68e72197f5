/*
 * BaseAdapter that shows a growing list of Article rows, each with a title, a day, an upper-cased
 * month, a background image and a share button. The adapter keeps its own ArrayList, filled by the
 * constructor and extended by addData, which then calls notifyDataSetChanged. Binding the last row
 * calls the ArticleLoadMoreCallback with that row's position, so the owner can fetch the next page
 * and pass it to addData. Background images load through Picasso, with one of three coloured
 * placeholders chosen by position.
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
import org.gallanix.beherenow.callbacks.ArticleLoadMoreCallback;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;

public class ArticleAdapter extends BaseAdapter {

    /**
     * Holds a private copy of the articles; the caller's list is never stored, so later changes to
     * it show only when they are passed to addData.
     */
    private ArrayList<Article> mArrArticles = null;
    
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    
    private ArticleLoadMoreCallback mCallback = null;
    /**
     * Three AQuery ImageOptions, one per placeholder colour, built in the constructor; each one
     * turns off memory and file caching and uses its placeholder as both preset and fallback.
     */
    private ImageOptions[] mImageOptions = null;
    /**
     * Cycled by (position+1)%3: position 0 gives green, 1 gives orange, 2 gives blue, and 3 gives
     * green again.
     */
    private int[] placeHolderImages = {R.drawable.placeholder_blue, R.drawable.placeholder_green, R.drawable.placeholder_orange};
    
    public ArticleAdapter(Context context, ArrayList<Article> arrArticles, ArticleLoadMoreCallback callback){
        mContext = context;

        if (mArrArticles != null)
            mArrArticles.clear();
        mArrArticles = new ArrayList<Article>();
        // Null or empty input leaves an empty list instead of failing.
        if (arrArticles != null && arrArticles.size() > 0)
            mArrArticles.addAll(arrArticles);

        mInflater = LayoutInflater.from(mContext);

        mCallback = callback;
        
        ImageOptions options1 = new ImageOptions();
		options1.animation = -3;
		options1.memCache = false;
		options1.fileCache = false;
		options1.targetWidth = 10;
		options1.preset = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.placeholder_blue);
		options1.fallback = R.drawable.placeholder_blue;
		
		ImageOptions options2 = new ImageOptions();
		options2.animation = -3;
		options2.memCache = false;
		options2.fileCache = false;
		options2.preset = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.placeholder_green);
		options2.fallback = R.drawable.placeholder_green;
		
		ImageOptions options3 = new ImageOptions();
		options3.animation = -3;
		options3.memCache = false;
		options3.fileCache = false;
		options3.preset = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.placeholder_orange);
		options3.fallback = R.drawable.placeholder_orange;
		
        mImageOptions = new ImageOptions[3];
		mImageOptions[0] = options1;
		
		mImageOptions[1] = options2;
		
		mImageOptions[2] = options3;
    }
    
    public void addData(ArrayList<Article> arrArticles){
    	if (mArrArticles == null)
			mArrArticles = new ArrayList<Article>();
    	// Null or empty pages are ignored, but observers are still notified.
    	if (arrArticles != null && arrArticles.size() > 0)
			mArrArticles.addAll(arrArticles);
    	notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		if (mArrArticles == null)
			return 0;

		return mArrArticles.size();
	}

	@Override
	public Object getItem(int position) {
		

		// Out-of-range positions yield null, which getView passes on as a null row.
		if (mArrArticles == null || position >= mArrArticles.size() || position < 0)
			return null;
		else
			return mArrArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id follows the slot, not the article.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			final Article article = (Article) getItem(position);
			if (article == null) return null;
			
		    // A recycled row is reused as it is; the text, the image and the click listener are
		    // all rewritten below, so nothing from the previous article remains.
		    if (convertView == null)
		       convertView = mInflater.inflate(R.layout.lvitem_article, null);

		    ((TextView)convertView.findViewById(R.id.txt_lvitem_article_title)).setText(article.title);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_article_date_day)).setText(article.day);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_article_date_month)).setText(article.month.toUpperCase());
		    
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_article_title)).setTypeface(Globals.gTfBentonsansRegular);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_article_date_day)).setTypeface(Globals.gTfDidot, Typeface.BOLD);
		    
		    // Blank or whitespace-only URLs count as having no image.
		    if (article.imageUrl != null && !article.imageUrl.trim().equals("")) {
		    	// The same colour placeholder shows while the image loads and again if the load
		    	// fails.
		    	Picasso.get().load(article.imageUrl).placeholder(placeHolderImages[(position+1)%3]).error(placeHolderImages[(position+1)%3]).into(((ImageView)convertView.findViewById(R.id.iv_lvitem_article_bg)));
		    } else {
		    	// A recycled row drops the image, or the pending load, of the article it showed.
		    	Picasso.get().cancelRequest((ImageView)convertView.findViewById(R.id.iv_lvitem_article_bg));
		    	((ImageView)convertView.findViewById(R.id.iv_lvitem_article_bg)).setImageResource(placeHolderImages[(position+1)%3]);
		    }
		    // Fires each time the last row is bound, so it can repeat if that row is redrawn; for
		    // 20 articles it passes position 19.
		    if (position == getCount()-1 && mCallback != null)
        		mCallback.onLoadMoreArticle(position);
		    
		    // A new listener is set on every bind so that the captured article matches the row's
		    // current content.
		    convertView.findViewById(R.id.iv_lvitem_article_share).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Shares the title and URL, separated by a newline, through the system
						// chooser.
						intent.putExtra(android.content.Intent.EXTRA_TEXT, article.title +"\n"+ article.url);
						mContext.startActivity(Intent.createChooser(intent, "Share"));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		    
		    return convertView;
		}catch(Exception e){e.printStackTrace();}
		return null;
	}



}
