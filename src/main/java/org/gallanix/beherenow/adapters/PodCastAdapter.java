/*
 * BaseAdapter for PodCast rows that shows a title, an episode number and a "date - duration" line,
 * with typefaces taken from Globals. It holds its own list, seeded by the constructor and extended
 * by addData, which then calls notifyDataSetChanged. Binding the last row asks the
 * PodCastLoadMoreCallback for more, and the owner feeds the new page back through addData.
 */
package org.gallanix.beherenow.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.gallanix.beherenow.R;
import org.gallanix.beherenow.callbacks.PodCastLoadMoreCallback;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.PodCast;

public class PodCastAdapter extends BaseAdapter {

    /**
     * Holds a private copy, so the caller's list can change without affecting the rows.
     */
    private ArrayList<PodCast> mArrPodCasts = null;
    
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    
    private PodCastLoadMoreCallback mCallback = null;
    
    public PodCastAdapter(Context context, ArrayList<PodCast> arrPodCasts, PodCastLoadMoreCallback callback){
        mContext = context;

        if (mArrPodCasts != null)
        	mArrPodCasts.clear();
        mArrPodCasts = new ArrayList<PodCast>();
        // Null or empty input leaves an empty list.
        if (arrPodCasts != null && arrPodCasts.size() > 0)
        	mArrPodCasts.addAll(arrPodCasts);

        mInflater = LayoutInflater.from(mContext);

        mCallback = callback;
    }
    
    public void addData(ArrayList<PodCast> arrPodCasts){
    	if (mArrPodCasts == null)
    		mArrPodCasts = new ArrayList<PodCast>();
    	// Null or empty pages are skipped, but observers are still notified.
    	if (arrPodCasts != null && arrPodCasts.size() > 0)
    		mArrPodCasts.addAll(arrPodCasts);
    	notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		if (mArrPodCasts == null)
			return 0;

		return mArrPodCasts.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..size-1 give null, which getView returns as a null row.
		if (mArrPodCasts == null || position >= mArrPodCasts.size() || position < 0)
			return null;
		else
			return mArrPodCasts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			final PodCast podCast = (PodCast) getItem(position);
			if (podCast == null) return null;
			
		    // A recycled row keeps its views; each text field and typeface is set again below.
		    if (convertView == null)
		       convertView = mInflater.inflate(R.layout.lvitem_podcast, null);

		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_info_title)).setText(podCast.title);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_ep_number)).setText(podCast.episodeNumberString);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_info_subinfo)).setText(podCast.dateString + " - "+ podCast.duration);

		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_ep_title)).setTypeface(Globals.gTfBentonsansBook);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_info_title)).setTypeface(Globals.gTfBentonsansRegular);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_info_subinfo)).setTypeface(Globals.gTfBentonsansBook);
		    ((TextView)convertView.findViewById(R.id.txt_lvitem_podcast_ep_number)).setTypeface(Globals.gTfDidot, Typeface.BOLD);
		    
		    // Triggered only for the final row; with 10 podcasts, binding position 9 calls
		    // onLoadMorePodcast(9).
		    if (position == getCount()-1 && mCallback != null)
        		mCallback.onLoadMorePodcast(position);
		    
		    return convertView;
		}catch(Exception e){e.printStackTrace();}
		// Exceptions while binding, such as a view missing from the layout, are printed and end in
		// this null return.
		return null;
	}



}
