/*
 * Builds a title bar from an inflated layout with a back area, a title, a close icon and a share
 * area that can show an animated text bubble. Callers get child views through getters or restyle
 * them with setters that take hex colours without the leading '#', a "dark"-or-other theme word
 * and optional icon URLs. An icon with a URL is loaded by Picasso into the image, with a bundled
 * icon as placeholder and error image. Without a URL, the bundled icon is set as the view
 * background instead.
 */
package com.le.lebz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.lebz.R;
import com.le.lebz.activity.WebViewActivity;
import com.le.lebz.util.StatusBarUtil;
import com.squareup.picasso.Picasso;

public class ImageTextLayout extends RelativeLayout {

    /**
     * Child views are looked up once after inflation and stay null unless the two-argument
     * constructor ran.
     */
    private RelativeLayout mMainLayout, mLeftView, mShareRlView, mShareBubbleRlView;
    private TextView mMiddleText, mShareBubbleText;
    private ImageView mCloseView, mShareView, mShareBubbleView, mBackView;


    /**
     * Frame animation of the bubble image, kept so stopBubbleAnim can stop it; it is null until
     * setShareView has shown a bubble.
     */
    private AnimationDrawable mBubbleAnim;

    public ImageTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageTextLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates titlebar_layout and caches its children, so the setters rely
     * on a view created from XML or through this signature.
     */
    public ImageTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views directly under this layout, which lets
        // the findViewById calls below reach them.
        layoutInflater.inflate(R.layout.titlebar_layout, this);
        mMainLayout = findViewById(R.id.main_layout);
        mLeftView = findViewById(R.id.titlebar_back);
        mMiddleText = findViewById(R.id.titlebar_title);
        mCloseView = findViewById(R.id.titlebar_close);
        mShareView = findViewById(R.id.titlebar_share);
        mShareBubbleView = findViewById(R.id.titlebar_bubble);
        mShareRlView = findViewById(R.id.titlebar_share_rl);
        mShareBubbleRlView = findViewById(R.id.titlebar_share_bubble_rl);
        mShareBubbleText = findViewById(R.id.titlebar_bubble_tx);
        mBackView = findViewById(R.id.titlebar_back_view);
    }

    /**
     * Adds nothing; touch handling stays the RelativeLayout default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public RelativeLayout getLeftView() {
        return mLeftView;
    }

    public TextView getMiddleText() {
        return mMiddleText;
    }

    /**
     * Returns the close icon image.
     */
    public ImageView getCloseText() {
        return mCloseView;
    }

    /**
     * Returns the container holding the share icon and bubble, not the icon image itself.
     */
    public RelativeLayout getShareView() {
        return mShareRlView;
    }

    /**
     * Always makes the share area visible, then either animates in a text bubble or hides it, and
     * finally chooses the share icon.
     */
    public void setShareView(String bubbleTx, String icon, String color) {
        mShareRlView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(bubbleTx)) {
            mShareBubbleText.setText(bubbleTx);
            // The cast requires the bubble image to hold an AnimationDrawable; any other drawable
            // throws ClassCastException here.
            mBubbleAnim = (AnimationDrawable) mShareBubbleView.getDrawable();
            mBubbleAnim.start();
            // Grows the bubble from 0 to full size on both axes, pivoting at its horizontal centre
            // (0.5) and top edge (0.0), so it unfolds downward from its top middle.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.0f);
            scaleAnimation.setDuration(500);
            // Keeps the final full-size state after the 500 ms animation ends, instead of snapping
            // back.
            scaleAnimation.setFillAfter(true);
            mShareBubbleRlView.startAnimation(scaleAnimation);
            mShareBubbleRlView.setVisibility(View.VISIBLE);
            mShareBubbleView.setVisibility(View.VISIBLE);
            mShareBubbleText.setVisibility(View.VISIBLE);
        } else {
            mShareBubbleRlView.setVisibility(View.GONE);
        }
        int shareIcon;
        // Only the exact word "dark" selects the dark icon; null, empty or any other value falls
        // back to the light one.
        if (!TextUtils.isEmpty(color) && color.equals("dark")) {
            shareIcon = R.mipmap.share_dark;
        } else {
            shareIcon = R.mipmap.share_light;
        }
        if (!TextUtils.isEmpty(icon)) {
            // Clears the bundled background first so it does not show behind the remote image that
            // Picasso places in the image source.
            mShareView.setBackgroundResource(0);
            Picasso.with(mShareView.getContext()).load(icon).placeholder(shareIcon).error(shareIcon).into(mShareView);
        } else {
            mShareView.setBackgroundResource(shareIcon);
        }
    }

    public void setMiddleText(String title) {
        if (null != mMiddleText) {
            mMiddleText.setText(title);
        }
    }

    public void setMiddleTextColor(String color) {
        if (!TextUtils.isEmpty(color) && null != mMiddleText) {
            // Expects six or eight hex digits without '#', e.g. "333333" becomes #333333; a
            // malformed value makes Color.parseColor throw IllegalArgumentException.
            mMiddleText.setTextColor(Color.parseColor("#" + color));
        }
    }

    public void setLayoutColor(WebViewActivity activity, String color) {
        if (!TextUtils.isEmpty(color) && null != mMainLayout) {
            // The bar background and the status bar get the same parsed colour.
            mMainLayout.setBackgroundColor(Color.parseColor("#" + color));
            StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#" + color));
        }
    }

    public void stopBubbleAnim() {
        // Does nothing when no bubble has been shown yet.
        if (null != mBubbleAnim) {
            mBubbleAnim.stop();
        }
    }

    public void setBubbleGone() {
        // Hides the whole share area, not just the bubble; setShareView, or a share URL passed to
        // setLayoutIcon, makes it visible again.
        mShareRlView.setVisibility(View.GONE);
        mShareBubbleRlView.setVisibility(View.GONE);
        mShareBubbleView.setVisibility(View.GONE);
        mShareBubbleText.setVisibility(View.GONE);
    }

    public void setLayoutIcon(WebViewActivity activity, String backIcon, String closeIcon, String shareIcon, String color) {

        int back, close, share;
        // One theme word picks all three fallback icons and the status-bar mode together: "dark"
        // uses the dark icons and passes true to StatusBarUtil, and anything else uses the light
        // ones and passes false.
        if (!TextUtils.isEmpty(color) && color.equals("dark")) {
            back = R.mipmap.back_dark;
            close = R.mipmap.close_dark;
            share = R.mipmap.share_dark;
            StatusBarUtil.setAndroidNativeLightStatusBar(activity, true);
        } else {
            back = R.mipmap.back_light;
            close = R.mipmap.close_light;
            share = R.mipmap.share_light;
            StatusBarUtil.setAndroidNativeLightStatusBar(activity, false);
        }
        if (!TextUtils.isEmpty(backIcon)) {
            mBackView.setBackgroundResource(0);
            Picasso.with(mBackView.getContext()).load(backIcon).placeholder(back).error(back).into(mBackView);
        } else {
            mBackView.setBackgroundResource(back);
        }

        if (!TextUtils.isEmpty(closeIcon)) {
            mCloseView.setBackgroundResource(0);
            Picasso.with(mCloseView.getContext()).load(closeIcon).placeholder(close).error(close).into(mCloseView);
        } else {
            mCloseView.setBackgroundResource(close);
        }
        // Unlike back and close, a share URL also reveals the share area; without one the area
        // keeps its current visibility and only the fallback background changes.
        if (!TextUtils.isEmpty(shareIcon)) {
            mShareRlView.setVisibility(View.VISIBLE);
            mShareView.setBackgroundResource(0);
            Picasso.with(mShareView.getContext()).load(shareIcon).placeholder(share).error(share).into(mShareView);
        } else {
            mShareView.setBackgroundResource(share);
        }
    }
}
