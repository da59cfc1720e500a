/*
 * Displays one step of a progress indicator: a title text next to a line image and a circle image,
 * drawn from a layout resolved by name. Every constructor calls initView, which attaches that
 * layout to this view and caches the three children. setProgressText sets the title and forces the
 * disabled look. setAppearance switches the images and the title colour between enabled and
 * disabled without touching the text.
 */
package com.letv.lepaysdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 文件名:ProgressView
 */
public class ProgressView extends LinearLayout
{
    private TextView tv_name;
    private ImageView lepay_iv_line;
    private ImageView lepay_iv_circle;

    public ProgressView(Context context)
    {
        super(context);
        initView();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * The three- and four-argument LinearLayout constructors exist only from API 11 and API 21,
     * hence these annotations.
     */
    @TargetApi(11)
    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView()
    {
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // lookups below search those children.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutResource(getContext(), "lepay_sharepay_progress_view"), this);
        tv_name = (TextView) view.findViewById(ResourceUtil.getIdResource(getContext(), "lepay_tv_title"));
        lepay_iv_line = (ImageView) view.findViewById(ResourceUtil.getIdResource(getContext(), "lepay_iv_line"));
        lepay_iv_circle = (ImageView) view.findViewById(ResourceUtil.getIdResource(getContext(), "lepay_iv_circle"));
    }

    /**
     * Always resets the step to the disabled look; call setAppearance(true) afterwards to
     * highlight it.
     */
    public void setProgressText(int resId)
    {
        if (tv_name != null)
        {
            // This is black with alpha 0x4D, about 30% opacity, the same colour setAppearance uses
            // for the disabled state.
            tv_name.setTextColor(Color.parseColor("#4D000000"));
            tv_name.setText(resId);
        }
        if (lepay_iv_line != null)
        {
            lepay_iv_line.setImageResource(ResourceUtil.getDrawableResource(getContext(), "lepay_icon_line_disabled"));
        }
        if (lepay_iv_circle != null)
        {
            lepay_iv_circle.setImageResource(ResourceUtil.getDrawableResource(getContext(), "lepay_icon_circle_disabled"));
        }
    }

    public void setAppearance(boolean isEnabled)
    {
        if (lepay_iv_line != null)
        {
            lepay_iv_line.setImageResource(ResourceUtil.getDrawableResource(getContext(), isEnabled ? "lepay_icon_line_enabled" : "lepay_icon_line_disabled"));
        }
        if (lepay_iv_circle != null)
        {
            lepay_iv_circle.setImageResource(ResourceUtil.getDrawableResource(getContext(), isEnabled ? "lepay_icon_circle_enabled" : "lepay_icon_circle_disabled"));
        }
        // Unlike the image updates, this has no null check, so a layout without lepay_tv_title
        // makes this line throw NullPointerException.
        tv_name.setTextColor(Color.parseColor(isEnabled ? "#FFD1434A" : "#4D000000"));
    }
}
