/*
 * Builds an ad card in code and shows it in a popup window at the bottom right of a container,
 * while this frame stays in the page's layout to receive keys. The constructor builds the card
 * once: picture, title, the caller's rating bar, then two text-and-ring pairs, one for movie ads
 * (type 1) and one for every other type. setData binds an ad and opens the window if it is not
 * already showing. reset then starts the matching ring at 0. Closing the window hides this frame.
 */
package com.brivelia.advertisement.popupad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.brivelia.advertisement.popupad.View.RoundProgressBar;
import com.brivelia.advertisement.popupad.model.PopupAdData;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.player.Media.VideoView;

/**
 * The popup ad over the video. This frame sits in the page's layout and takes the focus while the
 * ad shows; the ad itself (picture, title, stars for an app, what OK does and the download rings)
 * is a popup window in the bottom right corner of the page.
 */
public class PopFrameLayout extends FrameLayout {
    /**
     * Indexed by adType in setData; a type outside 0 to 3 gets empty text.
     */
    private static final String[] OK_HINTS = {"按OK键查看", "按OK键观看", "按OK键下载", "按OK键去购物"};

    private final PopupWindow pop;
    private final ImageView image;
    private final TextView title;
    private final RatingBar ratingBar;
    private final TextView appDownloadText;
    private final TextView movieAppDownloadText;
    private final RoundProgressBar downloadPb;
    private final RoundProgressBar movieAppDownloadPb;
    /**
     * Set by the constructor and replaced by setData; reset reads its adType to choose a ring.
     */
    private PopupAdData data;

    /**
     * The container argument is not used here; setData gets its own. The rating bar is added into
     * the card, so it must not already have a parent, or addView throws.
     */
    public PopFrameLayout(Context context, ViewGroup container, PopupAdData data, RatingBar ratingBar) {
        super(context);
        this.data = data;
        this.ratingBar = ratingBar;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0xCC of 0xFF makes the dark background about 80 percent opaque.
        card.setBackgroundColor(0xCC1E2A3A);
        int pad = ScreenParameter.getFitSize(context, 12);
        card.setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(image, new LinearLayout.LayoutParams(ScreenParameter.getFitSize(context, 320), ScreenParameter.getFitSize(context, 180)));
        title = text(context, card);
        card.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        appDownloadText = text(context, card);
        downloadPb = ring(context, card);
        movieAppDownloadText = text(context, card);
        movieAppDownloadPb = ring(context, card);
        pop = new PopupWindow(card, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // However the window closes, this frame goes GONE with it and gives up the focus.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Appends to the card, so the order of calls in the constructor is the order on screen.
     */
    private static TextView text(Context context, LinearLayout card) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        card.addView(text);
        return text;
    }

    /**
     * A square of 48 fit units, hidden until reset shows it.
     */
    private static RoundProgressBar ring(Context context, LinearLayout card) {
        RoundProgressBar ring = new RoundProgressBar(context);
        int size = ScreenParameter.getFitSize(context, 48);
        card.addView(ring, new LinearLayout.LayoutParams(size, size));
        ring.setVisibility(GONE);
        return ring;
    }

    /**
     * The keys it gets while it holds the focus go on to the page's video, whose controller takes
     * OK for the ad.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The parent must be a ViewGroup; the first VideoView among this frame's siblings gets the
        // key, and its result is returned.
        ViewGroup page = (ViewGroup) getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof VideoView) return page.getChildAt(i).dispatchKeyEvent(event);
        }
        // With no VideoView sibling, the key is handled as in any FrameLayout.
        return super.dispatchKeyEvent(event);
    }

    public PopupWindow getPop() {
        return pop;
    }

    /** Binds the ad and shows it at the bottom right of the container. */
    public void setData(PopupAdData data, ViewGroup container) {
        this.data = data;
        Glide.with(getContext()).load(data.url).into(image);
        title.setText(data.title);
        ratingBar.setVisibility(data.adType == 2 ? VISIBLE : GONE);
        // Type 1 uses the movie text; any other type, including one outside 0 to 3, uses the app
        // text. Example: adType 3 shows appDownloadText with OK_HINTS[3].
        TextView okText = data.adType == 1 ? movieAppDownloadText : appDownloadText;
        appDownloadText.setVisibility(okText == appDownloadText ? VISIBLE : GONE);
        movieAppDownloadText.setVisibility(okText == movieAppDownloadText ? VISIBLE : GONE);
        okText.setText(data.adType >= 0 && data.adType < OK_HINTS.length ? OK_HINTS[data.adType] : "");
        // Both rings hide for each new ad; reset shows one again when a download starts.
        downloadPb.setVisibility(GONE);
        movieAppDownloadPb.setVisibility(GONE);
        // If the window is already up, the card updates in place and keeps its position, so
        // repeated calls open no second window.
        if (!pop.isShowing()) {
            int margin = ScreenParameter.getFitSize(getContext(), 40);
            pop.showAtLocation(container, Gravity.RIGHT | Gravity.BOTTOM, margin, margin);
        }
    }

    /** A download starts: the ring beside the ad's OK text shows, at 0. */
    public void reset() {
        // Uses the same type rule as setData's text, so the ring appears beside the visible text.
        RoundProgressBar pb = data.adType == 1 ? movieAppDownloadPb : downloadPb;
        pb.setProgress(0);
        pb.setVisibility(VISIBLE);
    }

    public TextView getAppDownloadTextView() {
        return appDownloadText;
    }

    public TextView getMovieAppDownloadTextView() {
        return movieAppDownloadText;
    }

    public RoundProgressBar getDownloadPb() {
        return downloadPb;
    }

    public RoundProgressBar getMovieAppDownloadPb() {
        return movieAppDownloadPb;
    }
}
