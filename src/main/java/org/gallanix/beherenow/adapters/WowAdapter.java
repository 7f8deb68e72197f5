/*
 * Shows Wisdom quotes as rows with an upper-cased title, the quote, an upper-cased author, an
 * author image, a background colour and a share button. The constructor copies the first batch and
 * resolves three background colours. addData appends later batches. getView rotates colours and
 * the default author images by position, and reports the last row's position to the
 * WowLoadMoreCallback.
 */
package org.gallanix.beherenow.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.gallanix.beherenow.R;
import org.gallanix.beherenow.callbacks.WowLoadMoreCallback;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Wisdom;

public class WowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Wisdom> mArrWisdoms;
    private Context mContext;
    /**
     * Resolved once in the constructor and indexed by (position + 1) % 3.
     */
    private int[] mBackgroundColors;
    private WowLoadMoreCallback mLoadMoreCallback;
    /**
     * Indexed by (position + 1) % 6. Position 0 gets green, 2 gets blue2, and 5 wraps to index 0,
     * blue.
     */
    private int[] mDefaultAuthorImageIDs = new int[]{R.drawable.wow_placeholder_blue, R.drawable.wow_placeholder_green, R.drawable.wow_placeholder_orange, R.drawable.wow_placeholder_blue2, R.drawable.wow_placeholder_green2, R.drawable.wow_placeholder_orange};

    public WowAdapter(Context c, ArrayList<Wisdom> arrWisdoms, WowLoadMoreCallback loadMoreCallback)
    {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        if (mArrWisdoms != null)
        {
            mArrWisdoms.clear();
        }
        // Copies into a list the adapter owns. A null or empty argument leaves it empty.
        mArrWisdoms = new ArrayList<Wisdom>();
        if (arrWisdoms != null && arrWisdoms.size() > 0)
        {
            mArrWisdoms.addAll(arrWisdoms);
        }
        mLoadMoreCallback = loadMoreCallback;
        mBackgroundColors = new int[3];
        mBackgroundColors[0] = mContext.getResources().getColor(R.color.wow_bgcolor_blue);
        mBackgroundColors[1] = mContext.getResources().getColor(R.color.wow_bgcolor_green);
        mBackgroundColors[2] = mContext.getResources().getColor(R.color.wow_bgcolor_orange);
    }

    public void addData(ArrayList<Wisdom> arrWisdom)
    {
        if (mArrWisdoms == null)
        {
            mArrWisdoms = new ArrayList<Wisdom>();
        }
        // The adapter notifies whether or not anything was added.
        if (arrWisdom != null && arrWisdom.size() > 0)
        {
            mArrWisdoms.addAll(arrWisdom);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArrWisdoms.size();
    }

    @Override
    public Object getItem(int position) {
        return (mArrWisdoms != null && position < mArrWisdoms.size() && position >= 0 ? mArrWisdoms.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // Out-of-range positions give null, and this row's view is then null.
        Wisdom wisdom = (Wisdom)getItem(position);

        if (wisdom == null)
        {
            return null;
        }

        if (v == null) {
            v = mInflater.inflate(R.layout.lvitem_wow, null);
        }

        ((TextView) v.findViewById(R.id.txt_lvitem_wow_contents_title)).setText(wisdom.title.toUpperCase());
        ((TextView) v.findViewById(R.id.txt_lvitem_wow_contents_quote)).setText(wisdom.quote);
        ((TextView) v.findViewById(R.id.txt_lvitem_wow_author)).setText(wisdom.author.toUpperCase());

        ((TextView) v.findViewById(R.id.txt_lvitem_wow_contents_title)).setTypeface(Globals.gTfBentonsansBook);
        ((TextView) v.findViewById(R.id.txt_lvitem_wow_author)).setTypeface(Globals.gTfBentonsansMedium);

        // The image field is a drawable resource id, and 0 means the quote has none.
        if (wisdom.image != 0)
        {
            ((ImageView) v.findViewById(R.id.iv_lvitem_wow_author)).setImageResource(wisdom.image);
        }
        else
        {
            ((ImageView) v.findViewById(R.id.iv_lvitem_wow_author)).setImageResource(mDefaultAuthorImageIDs[(position + 1) % 6]);
        }

        // Colour and default image both follow position. Position 2 gets colour index 0, blue, and
        // image index 3, blue2.
        v.setBackgroundColor(mBackgroundColors[(position + 1) % 3]);

        // With 8 quotes, binding position 7 calls onLoadMoreWow(7), and it does so again on every
        // rebind of that row.
        if (position == getCount() - 1 && mLoadMoreCallback != null)
        {
            mLoadMoreCallback.onLoadMoreWow(position);
        }

        // The listener is replaced on each bind, so a reused row shares its current quote.
        v.findViewById(R.id.iv_lvitem_wow_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The text sent is the quote, " - ", the author, a newline, then the link.
                    String shareBody = wisdom.quote
                            + " - " + wisdom.author
                            + "\n" + wisdom.link;
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Row clicks are consumed without any action.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return v;
    }
}
