/*
 * Shows one pushed item (a quote, article, video or podcast) as a full-screen card and sends taps
 * on it to the matching screen or player. The caller stores the item with setLastPushObject.
 * onCreateView then inflates the layout, binds the views in initUI and fills them through
 * displayLastPushContents, which picks one of four display methods from the shared
 * Globals.gPushType. Each display method first sets which regions are visible, then checks the
 * item's runtime type, then attaches click listeners. Every listener here, including the close
 * icon, resets Globals.gPushType to -1 and Globals.gPushExtraParam to null before it acts.
 */
package org.gallanix.beherenow.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.gallanix.beherenow.MainActivity;
import org.gallanix.beherenow.R;
import org.gallanix.beherenow.VideoViewActivity;
import org.gallanix.beherenow.WebViewActivity;
import org.gallanix.beherenow.global.Define;
import org.gallanix.beherenow.global.Globals;
import org.gallanix.beherenow.model.Article;
import org.gallanix.beherenow.model.PodCast;
import org.gallanix.beherenow.model.Wisdom;

/**
 * The class-wide suppression covers the SimpleDateFormat instances that displayLastPodCastPush
 * builds without a locale.
 */
@SuppressLint("SimpleDateFormat")
public class FragPushView extends Fragment {

    /**
     * Bound once in initUI; each display method writes only the subset its item type uses.
     */
    private TextView mTxtPushType, mTxtDateMonth, mTxtDateDay, mTxtTitle, mTxtSubInfo, mTxtContents, mTxtWisdomText;
    private View mIvShare, mIvPlayVideoIcon;
    private ImageView mIvPushImage;

    /**
     * Filled in initUI with blue, green and orange, in that order; displayLastWowPush indexes it
     * with a random number modulo 3.
     */
    private int[] mBackgroundColors;
    /**
     * Six placeholders for quotes that carry no image of their own. Entry i is drawn over
     * background color i % 3, so index 4 pairs wow_placeholder_green2 with green. The length must
     * stay 6 to match the random range in displayLastWowPush.
     */
    private int[] mDefaultAuthorImageIDs = {
            R.drawable.wow_placeholder_blue, R.drawable.wow_placeholder_green, R.drawable.wow_placeholder_orange,
            R.drawable.wow_placeholder_blue2, R.drawable.wow_placeholder_green2,R.drawable.wow_placeholder_orange
    };


    /**
     * The item shown by the display methods. It is read only during onCreateView, so it must be
     * set before the view is created; an object that is not a Wisdom, Article or PodCast fills
     * nothing.
     */
    public Object mLastPushObject = null;


    private View rootView, mRlWisdomTextRoot, mRlDescriptionRoot;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // Exceptions from inflating or binding are printed and swallowed, and rootView is returned
        // either way.
        try {
            rootView = inflater.inflate(R.layout.frag_pushview, container, false);

            initUI();   //method to initialize the UI and local variables

            eventHandlers();   //method to define the event handlers
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }


    /**
     * Only stores the item and does not redraw an existing view, because displayLastPushContents
     * runs only from initUI.
     */
    public void setLastPushObject(Object lastPushObj){
        this.mLastPushObject = lastPushObj;
    }


    /**
     * Must run after rootView is inflated. Rendering is the last step, so every view and color the
     * display methods read is bound first.
     */
    private void initUI(){

        mIvPlayVideoIcon = rootView.findViewById(R.id.iv_frag_pushview_contents_video_icon);
        mIvShare = rootView.findViewById(R.id.iv_frag_pushview_share);

        mRlWisdomTextRoot = rootView.findViewById(R.id.rl_frag_pushview_contents_wisdom_text_root);
        mRlDescriptionRoot = rootView.findViewById(R.id.rl_frag_pushview_contents_description_root);

        mIvPushImage = (ImageView) rootView.findViewById(R.id.iv_frag_pushview_contents_image);
        mTxtDateMonth = (TextView) rootView.findViewById(R.id.txt_frag_pushview_date_month);
        mTxtDateDay = (TextView) rootView.findViewById(R.id.txt_frag_pushview_date_day);
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_frag_pushview_title);
        mTxtSubInfo = (TextView) rootView.findViewById(R.id.txt_frag_pushview_subinfo);
        mTxtContents = (TextView) rootView.findViewById(R.id.txt_frag_pushview_contents_description);
        mTxtPushType = (TextView) rootView.findViewById(R.id.txt_frag_pushview_contents_pushtype);
        mTxtWisdomText = (TextView) rootView.findViewById(R.id.txt_frag_pushview_contents_wisdom_text);

        // Colors are resolved here from resources; the display methods only index this array.
        mBackgroundColors = new int[3];
        mBackgroundColors[0] = getResources().getColor(R.color.wow_bgcolor_blue);
        mBackgroundColors[1] = getResources().getColor(R.color.wow_bgcolor_green);
        mBackgroundColors[2] = getResources().getColor(R.color.wow_bgcolor_orange);

        // Typefaces come from shared Globals fields; only the day number uses the Didot face, in
        // bold.
        mTxtWisdomText.setTypeface(Globals.gTfBentonsansBook);
        mTxtDateDay.setTypeface(Globals.gTfDidot, Typeface.BOLD);
        mTxtTitle.setTypeface(Globals.gTfBentonsansBook);
        mTxtSubInfo.setTypeface(Globals.gTfBentonsansBook);
        mTxtContents.setTypeface(Globals.gTfBentonsansBook);
        mTxtPushType.setTypeface(Globals.gTfBentonsansBook);


        displayLastPushContents();
    }


    private void displayLastPushContents(){

        // Clears the text fields first, so a branch that returns early on a null or mismatched
        // item leaves them blank. If gPushType matches none of the four tab indices, only this
        // cleared state remains.
        mTxtDateMonth.setText("");
        mTxtDateDay.setText("");
        mTxtTitle.setText("");
        mTxtSubInfo.setText("");
        mTxtContents.setText("");
        mTxtPushType.setText("");

        if(Globals.gPushType == Define.TABBAR_INDEX_WOW){             //if contents of FragPushView has to be setup for WOW
            displayLastWowPush();

        }else if(Globals.gPushType == Define.TABBAR_INDEX_ARTICLES){   //if contents of FragPushView has to be setup for ARTICLE
            displayLastArticlePush();

        }else if(Globals.gPushType == Define.TABBAR_INDEX_VIDEOS){     //if contents of FragPushView has to be setup for VIDEO
            displayLastVideoPush();

        }else if(Globals.gPushType == Define.TABBAR_INDEX_PODCASTS){   //if contents of FragPushView has to be setup for PODCAST
            displayLastPodCastPush();
        }
    }


    private void displayLastWowPush(){

        // Visibility is set before the null and type checks, so the quote layout appears even when
        // there is no Wisdom to fill it.
        mTxtPushType.setText("WORDS OF WISDOM");
        mIvPlayVideoIcon.setVisibility(View.GONE);
        mRlWisdomTextRoot.setVisibility(View.VISIBLE);
        mTxtSubInfo.setVisibility(View.GONE);
        mRlDescriptionRoot.setVisibility(View.GONE);

        if(mLastPushObject == null){
            return;
        }

        if(!(mLastPushObject instanceof Wisdom)){  //return if the lastPush object is not of type Wisdom
            return;
        }
        final Wisdom wisdomObj = (Wisdom) mLastPushObject;

        mTxtTitle.setMaxLines(2);
        // Day and month arrive as ready-made strings; only the month is upper-cased.
        mTxtDateDay.setText(wisdomObj.day);
        mTxtDateMonth.setText(wisdomObj.month.toUpperCase());
        mTxtWisdomText.setText(wisdomObj.quote);
        mTxtTitle.setText(wisdomObj.author);

        // Math.random() lies in [0, 1), so the cast yields 0 to 5. For example, 0.72 * 6 = 4.32
        // becomes 4, which picks color index 4 % 3 = 1 (green) and, without an image, placeholder
        // index 4.
        int curRandBgColorIndex = (int)(Math.random() * 6);
        mIvPushImage.setBackgroundColor(mBackgroundColors[curRandBgColorIndex % 3]);

        // A nonzero image is used as a drawable resource ID; 0 means the quote has none, so the
        // random placeholder is used.
        if(wisdomObj.image != 0){
            mIvPushImage.setImageResource(wisdomObj.image);
        }else{
            mIvPushImage.setImageResource(mDefaultAuthorImageIDs[curRandBgColorIndex]);
        }

        // Both share actions send the quote as the wisdom list does: quote, author, then the link.
        final String shareBody = wisdomObj.quote + " - " + wisdomObj.author + "\n" + wisdomObj.link;

        // Tapping the title opens the same system share chooser as the share icon, with the same
        // text.
        mTxtTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Globals.gPushType = -1;
                    Globals.gPushExtraParam = null;

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        mIvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Globals.gPushType = -1;
                    Globals.gPushExtraParam = null;

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }


    private void displayLastArticlePush(){

        // Article layout: the description region is shown, while the quote region, play icon and
        // sub-info line are hidden.
        mTxtPushType.setText("ARTICLE");
        mIvPlayVideoIcon.setVisibility(View.GONE);
        mRlWisdomTextRoot.setVisibility(View.GONE);
        mTxtSubInfo.setVisibility(View.GONE);
        mRlDescriptionRoot.setVisibility(View.VISIBLE);

        if(mLastPushObject == null){
            return;
        }

        if(!(mLastPushObject instanceof Article)){  //return if the lastPush object is not of type Article
            return;
        }

        // Videos are also Article objects. This branch rejects them and displayLastVideoPush
        // rejects the rest, so the isVideo flag alone decides which branch renders the item.
        final Article article = (Article) mLastPushObject;
        if(article.isVideo){
            return;
        }

        mTxtTitle.setMaxLines(2);
        mTxtDateDay.setText(article.day);
        mTxtDateMonth.setText(article.month.toUpperCase());
        mTxtTitle.setText(article.title);

        // Without an image URL, the image view keeps whatever the layout gives it.
        if(article.imageUrl != null) {
            Picasso.get().load(article.imageUrl).into(mIvPushImage);
        }

        // The share icon, the title and the image each open article.url in WebViewActivity under
        // the "url" extra, sliding in from the right.
        mIvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", article.url);
                myIntent.putExtras(bundle);

                getActivity().startActivity(myIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mTxtTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", article.url);
                myIntent.putExtras(bundle);

                getActivity().startActivity(myIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mIvPushImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", article.url);
                myIntent.putExtras(bundle);

                getActivity().startActivity(myIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }


    private void displayLastVideoPush(){

        // Same regions as an article, plus the play icon over the image.
        mTxtPushType.setText("VIDEO");
        mIvPlayVideoIcon.setVisibility(View.VISIBLE);
        mRlWisdomTextRoot.setVisibility(View.GONE);
        mTxtSubInfo.setVisibility(View.GONE);
        mRlDescriptionRoot.setVisibility(View.VISIBLE);

        if(mLastPushObject == null){
            return;
        }

        if(!(mLastPushObject instanceof Article)){  //return if the lastPush object is not of type Article
            return;
        }

        // Rendered only when isVideo is set; otherwise the fields stay blank from
        // displayLastPushContents.
        final Article video = (Article) mLastPushObject;
        if(!video.isVideo){
            return;
        }

        mTxtTitle.setMaxLines(2);
        mTxtDateDay.setText(video.day);
        mTxtDateMonth.setText(video.month.toUpperCase());
        mTxtTitle.setText(video.title);

        if(video.imageUrl != null) {
            Picasso.get().load(video.imageUrl).into(mIvPushImage);
        }


        // The share icon and the title open video.url in WebViewActivity, like an article.
        mIvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", video.url);
                myIntent.putExtras(bundle);

                getActivity().startActivity(myIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        mTxtTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", video.url);
                myIntent.putExtras(bundle);

                getActivity().startActivity(myIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Only the image opens VideoViewActivity, with the same "url" extra and transition.
        mIvPushImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                Intent myIntent = new Intent(getActivity(), VideoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", video.url);
                myIntent.putExtras(bundle);

                getActivity().startActivity(myIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }


    private void displayLastPodCastPush(){

        // Podcast is the only type that shows the sub-info line, and its title is limited to one
        // line, against two for the other types.
        mTxtPushType.setText("PODCAST");
        mIvPlayVideoIcon.setVisibility(View.VISIBLE);
        mRlWisdomTextRoot.setVisibility(View.GONE);
        mTxtSubInfo.setVisibility(View.VISIBLE);
        mRlDescriptionRoot.setVisibility(View.VISIBLE);

        if(mLastPushObject == null){
            return;
        }

        // A podcast item is accepted only if it is a PodCast.
        if(!(mLastPushObject instanceof PodCast)){  //return if the lastPush object is not of type PodCast
            return;
        }

        final PodCast podCast = (PodCast) mLastPushObject;
        mTxtTitle.setMaxLines(1);
        // Day and month are formatted from podCast.date with the patterns in Define, using the
        // default locale.
        mTxtDateDay.setText(new SimpleDateFormat(Define.DATEFORMAT_DAY).format(podCast.date));
        mTxtDateMonth.setText(new SimpleDateFormat(Define.DATEFORMAT_MONTH).format(podCast.date));
        mTxtTitle.setText(podCast.title);
        // For example, episodeNumberString "12" produces "Episode 12 - " followed by the duration
        // text as stored.
        mTxtSubInfo.setText("Episode " + podCast.episodeNumberString + " - " + podCast.duration);
        mTxtContents.setText(podCast.description);

        // Unlike the article and video branches, imageUrl is not checked before loading here.
        Picasso.get().load(podCast.imageUrl).into(mIvPushImage);

        // All five podcast views behave the same way: clear the push state, hide this view through
        // MainActivity.instance, then start playback of this podCast, in that order. The play icon
        // gets a listener only in this branch.
        mIvPushImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                MainActivity.instance.hideFragPushView();
                MainActivity.instance.playPodCast(podCast);
            }
        });

        mIvPlayVideoIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                MainActivity.instance.hideFragPushView();
                MainActivity.instance.playPodCast(podCast);
            }
        });

        mTxtTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                MainActivity.instance.hideFragPushView();
                MainActivity.instance.playPodCast(podCast);
            }
        });

        mTxtSubInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                MainActivity.instance.hideFragPushView();
                MainActivity.instance.playPodCast(podCast);
            }
        });

        mIvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                MainActivity.instance.hideFragPushView();
                MainActivity.instance.playPodCast(podCast);
            }
        });
    }



    /**
     * The close icon is the only listener set whatever the push type or item, so the card can
     * always be dismissed; it clears the push state and hides the view without opening anything.
     */
    private void eventHandlers(){

        View ivCloseIcon = rootView.findViewById(R.id.iv_frag_pushview_top_close_icon);
        ivCloseIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.gPushType = -1;
                Globals.gPushExtraParam = null;

                MainActivity.instance.hideFragPushView();
            }
        });

    }



}
