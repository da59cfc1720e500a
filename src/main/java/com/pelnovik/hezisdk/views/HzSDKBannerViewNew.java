/*
 * Shows a self-advancing banner carousel: a ViewPager fed by HzSDKBannerAdapterNew, with a row of
 * indicator dots laid over its bottom edge. loadBanner first shows items parsed from a locally
 * stored config value. fetchBannerData then fetches a JSON payload on a background thread and
 * hands the parsed items to dataHandler, which swaps them into the adapter and calls
 * restartBanner. restartBanner rebuilds the dots and starts a Timer whose task posts the next page
 * index to scrollHandler; touch events and window focus changes pause or restart that cycle. The
 * first and last adapter pages act as wrap-around edges: they get no dot, and selecting one jumps
 * to the matching inner page.
 */
package com.pelnovik.hezisdk.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnovik.hezisdk.SdkApi;
import com.pelnovik.hezisdk.bean.BannerItem;
import com.pelnovik.hezisdk.bean.HzSdkBean;
import com.pelnovik.hezisdk.callbacks.BannerListener;
import com.pelnovik.hezisdk.utils.Logger;
import com.pelnovik.hezisdk.web.H5;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图
 */

public class HzSDKBannerViewNew extends FrameLayout implements View.OnClickListener {

    /**
     * The same list instance is passed to the adapter in initViewPager, and buildPoints counts
     * dots from its size rather than from the adapter's count.
     */
    private final List<BannerItem> banners = new ArrayList<BannerItem>();

    private HzSDKBannerAdapterNew adapter;
    private ViewPager viewPager;
    private ImageView imageView;

    private WeakReference<Bitmap> loadingBitmapRef;
    private List<BannerItem> extraItems;

    private ImageView.ScaleType scaleType;

    private boolean ready;

    private LinearLayout pointContainer;
    private List<ImageView> pointViews;
    private GradientDrawable normalPointDrawable;
    private GradientDrawable selectPointDrawable;

    private int pointSize = 10;
    private int normalPointColor;//正常点颜色
    private int selectPointColor;//选中点颜色
    private int pointRightMargin = 10;
    private int pointBottomMargin = 20;

    /**
     * Written by dispatchTouchEvent on the UI thread and read and cleared by BannerTimerTask on
     * the Timer thread; while it is set, scroll messages are ignored and the next timer tick is
     * skipped.
     */
    private boolean touching;
    private final int sentinel = 6666;

    private Timer loopTimer;
    private int periodTime = 3000;
    private boolean AUTO_LOOP = true;

    private BannerListener bannerListener;
    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs the view; fetchBannerData sends what 1 with the item list so the
     * adapter is updated there rather than on the fetch thread.
     */
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List<BannerItem> items = (List<BannerItem>) msg.obj;
                adapter.setItems(items);
                // An empty result counts as loaded but empty: the listener gets true, and without
                // a listener the view hides itself.
                if (items == null || items.isEmpty()) {
                    ready = true;
                    if (bannerListener != null) {
                        bannerListener.onBannerLoaded(HzSDKBannerViewNew.this, true);
                    } else {
                        setVisibility(View.GONE);
                    }
                    Logger.log("HdhzSDK banner", " can't found the banner");
                } else {
                    if (bannerListener != null) {
                        bannerListener.onBannerLoaded(HzSDKBannerViewNew.this, false);
                    }
                }
                // Runs for both empty and non-empty results, so the dots and the timer match the
                // new page count.
                restartBanner();
            }
        }
    };

    private HzSdkBean sdkBean;

    public HzSDKBannerViewNew(Context context) {
        super(context);
        initViewPager();
    }

    public HzSDKBannerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager();
    }

    public HzSDKBannerViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewPager();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HzSDKBannerViewNew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViewPager();
    }

    private String readAttr(AttributeSet attrSet, String attrName) {
        String attrValue = attrSet.getAttributeValue("http://schemas.android.com/apk/res-auto", attrName);
        if(TextUtils.isEmpty(attrValue)){
            attrValue = attrSet.getAttributeValue("http://schemas.android.com/apk/res/android", attrName);
        }
        return attrValue;
    }

    private void initViewPager() {
        int width=0;
        int height=0;
        // The size passed to the adapter comes from layout params only if they already exist and
        // both dimensions are nonzero; otherwise width and height are both 0. Example:
        // MATCH_PARENT (-1) by 0 gives 0 by 0.
        ViewGroup.LayoutParams params=getLayoutParams();
        if (params!=null){
            width=params.width;
            height=params.height;
            if (width==0||height==0){
                width=0;
                height=0;
            }
        }
        viewPager = new ViewPager(getContext());
        // The bitmap reference and scale type are handed over with the values they hold at
        // construction; setDefaultLoadingBg and setImgScaleType hand later values on.
        adapter = new HzSDKBannerAdapterNew(getContext(), banners, this,this.loadingBitmapRef,width,height,scaleType);

        viewPager.setAdapter(adapter);
        // addOnPageChangeListener is tried first; if the ViewPager class present at runtime lacks
        // it, the NoSuchMethodError falls back to setOnPageChangeListener.
        try {
            viewPager.addOnPageChangeListener(pageChangeListener);
        } catch (NoSuchMethodError e) {
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
        addView(viewPager);
        // The dot container is added after the pager, so it is drawn above it.
        initPointIndicator();
    }

    /**
     * Dots are rebuilt before the timer restarts, and stopTimer runs first so at most one Timer is
     * alive. With one page or none, no timer starts and the current item stays put; otherwise the
     * pager moves to item 1, the first inner page, and the first tick fires one full period later.
     */
    private void restartBanner() {
        buildPoints();
        stopTimer();
        if(viewPager.getAdapter().getCount()>1){
            viewPager.setCurrentItem(1);
            ready = true;
            if(AUTO_LOOP) {
                loopTimer = new Timer();
                loopTimer.schedule(new BannerTimerTask(adapter.getCount()), periodTime, periodTime);
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only computes the next index and posts it to
     * scrollHandler, which moves the pager on the looper thread.
     */
    private class BannerTimerTask extends TimerTask {

        public BannerTimerTask(int pageCount) {
            this.pageCount = pageCount;
        }

        private int lastPosition = -1;
        private int pageCount;
        private int currentPosition;

        @Override
        public void run() {
            if (pageCount == 0) return;
            // A touch since the last tick uses up this tick: the flag is cleared and the page
            // stays. Example with the default 3000 ms: a touch 1 s into a period skips the tick at
            // 3 s, and the next advance comes at 6 s.
            if (touching) {
                touching = false;
                return;
            } else {
                // The index is not wrapped here. With pageCount 5 and item 3 showing, 4 is posted,
                // and onPageSelected maps that trailing edge back to item 1.
                currentPosition = viewPager.getCurrentItem()+1;
            }
            Message message = Message.obtain();
            message.arg1 = currentPosition;
            scrollHandler.sendMessage(message);

            lastPosition = currentPosition;
        }

        @Override
        public boolean cancel() {
            scrollHandler.removeCallbacksAndMessages(null);
            return super.cancel();
        }

    }

    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }

    };

    /**
     * touching is checked again on the looper thread, so an index posted just before a touch does
     * not move the page under the finger.
     */
    private void onHandleMessage(Message msg) {
        if (viewPager != null && !touching) {
            viewPager.setCurrentItem(msg.arg1);
        }
    }

    public void loadBanner(HzSdkBean sdkBean) {
        // Both checks stop before any state changes and show a toast instead; a valid bean is kept
        // in sdkBean for the remote fetch and for onClick.
        if (sdkBean == null) {
            Toast.makeText(getContext(), "hzSdkBean is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(sdkBean.getSourceTag()) || TextUtils.isEmpty(sdkBean.getChannel())) {
            Toast.makeText(getContext(), "hzSdkBean mobile and userName is null", Toast.LENGTH_SHORT).show();
            return;
        }
        this.sdkBean = sdkBean;
        String localJson = SdkApi.getInstance().getConfigValue(getContext(), sdkBean.getExtraValue());
        List<BannerItem> localItems = BannerItem.parseList(localJson);
        // Local items are shown at once so the banner is not blank while the remote fetch runs;
        // the remote result later replaces them through dataHandler.
        if (localItems != null && !localItems.isEmpty()) {
            adapter.setItems(localItems);//先匹配本地
            restartBanner();
        }
        fetchBannerData();//再匹配线上

    }

    public void fetchBannerData() {
        // Nothing is posted when the payload is empty or is not valid JSON, so the listener is not
        // called and any local items stay. A JSON object without a non-empty images array posts an
        // empty list, which dataHandler reports as empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String json = SdkApi.getInstance().getPayload(getContext(), sdkBean);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        List<BannerItem> items = new ArrayList<BannerItem>();
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.optInt("error", -1);
                        JSONArray array = jsonObject.optJSONArray("images");
                        String reaseon = jsonObject.optString("content");//打印匹配到的reaseon
                        if (!TextUtils.isEmpty(reaseon)) {
                            Logger.log("HdhzSDK_banner match rules==>", reaseon);
                        }
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Missing keys become empty strings or 0 through optString and
                                // optInt.
                                BannerItem item = new BannerItem();
                                item.action = object.optString("action");
                                item.image = object.optString("image");
                                item.height = object.optInt("height");
                                item.width = object.optInt("width");
                                item.activityId = object.optString("activity_id");
                                items.add(item);
                            }
                        }
                        dataHandler.obtainMessage(1, items).sendToTarget();//获取到远程数据重新装填
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 设置加载中图片
     */
    public void setDefaultLoadingBg(int res) {
        // Non-positive resource ids are ignored. The bitmap is held only weakly, both here and in
        // the adapter, and a decode that runs out of memory leaves the previous reference in
        // place.
        if (res > 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
                this.loadingBitmapRef = new WeakReference<Bitmap>(bitmap);
                adapter.loadingBitmapRef = loadingBitmapRef;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * 设置图片填充方式
     */
    public void setImgScaleType(ImageView.ScaleType type) {
        this.scaleType = type;
        // The adapter got the value current at construction, so a later type is written into it
        // too.
        adapter.scaleType = type;
    }

    public void setSelectPointBgColor(int color) {
        // All dots in the selected state share this one drawable, so recoloring it updates every
        // existing selected dot at once.
        selectPointColor = color;
        if (selectPointDrawable != null) {
            selectPointDrawable.setColor(color);
        }
    }

    public void setNomalPointBgColor(int color) {
        // All dots in the normal state share this one drawable, so recoloring it updates every
        // existing normal dot at once.
        normalPointColor = color;
        if (normalPointDrawable != null) {
            normalPointDrawable.setColor(color);
        }
    }

    public void setPointSize(int size) {
        // Applies to dots made by the next buildPoints; the drawables' corner radius stays at half
        // the size in effect at construction, 5 for the default 10.
        if (size > 0) {
            this.pointSize = size;
        }
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setAutoLoop(boolean autoLoop) {
        // Read only when a timer is about to start, in restartBanner or on regaining window focus.
        this.AUTO_LOOP = autoLoop;
    }

    public void setPointRightMargin(int pointRightMargin) {
        // Used for each dot made by the next buildPoints.
        this.pointRightMargin = pointRightMargin;
    }

    public void setPointBottomMargin(int pointBottomMargin) {
        this.pointBottomMargin = pointBottomMargin;
    }

    public void setBannerPeriodTime(int periodTime) {
        // Read only when a new Timer is scheduled, as both the first delay and the repeat period.
        this.periodTime = periodTime;
    }

    /**
     * Dots are built for every entry of banners except the first and last, the wrap-around edges,
     * and the dot for entry 1 starts selected. Example: a list of size 5 gives three dots, for
     * entries 1 to 3. With an adapter count of exactly 1, pointViews is still replaced by an empty
     * list, so onPageSelected has no dots to update.
     */
    private void buildPoints() {
        pointViews = new ArrayList<ImageView>();
        int size = banners.size();
        pointContainer.removeAllViews();
        if(viewPager.getAdapter().getCount()==1){//只有一页的时候不显示指示点
            return;
        }
        for (int i = 0; i < size; i++) {
            if (i == 0 || i == size - 1) {
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);//点大小
            params.rightMargin = pointRightMargin;
            ImageView pointView = new ImageView(getContext());
            if (i == 1) {
                pointView.setBackgroundDrawable(selectPointDrawable);
            } else {
                pointView.setBackgroundDrawable(normalPointDrawable);
            }
            pointView.setLayoutParams(params);
            pointContainer.addView(pointView);
            pointViews.add(pointView);
        }
    }

    /**
     * Runs from the constructor before any setter, so the color fields are still 0 and take the
     * gray and white defaults; the corner radius is half of pointSize, which makes the default
     * 10-pixel dots round.
     */
    private void initPointIndicator() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pointContainer = new LinearLayout(getContext());
        pointContainer.setOrientation(LinearLayout.HORIZONTAL);
        pointContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        pointContainer.setLayoutParams(layoutParams);
        int size = pointSize / 2;
//      圆形背景
        if (normalPointColor == 0) {
            normalPointColor = Color.GRAY;
        }
        if (selectPointColor == 0) {
            selectPointColor = Color.WHITE;
        }
//     正常圆形背景
        normalPointDrawable = new GradientDrawable();
        normalPointDrawable.setColor(normalPointColor);
        normalPointDrawable.setCornerRadius(size);
//     选中圆形背景
        selectPointDrawable = new GradientDrawable();
        selectPointDrawable.setColor(selectPointColor);
        selectPointDrawable.setCornerRadius(size);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        containerParams.bottomMargin = pointBottomMargin;
        addView(pointContainer, containerParams);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int i) {
            int pageCount=adapter.getCount();
            int position;
            if(i==0){
                position=pageCount-2;//  取这一页的上一页
            }
            else if(i==(pageCount-1)){//取最后一个点位置 (总数-1)
                position=1;
            }
            else {
                position=i;
            }

            for (int ii = 0; ii < pointViews.size(); ii++) {
                if (ii == position - 1) {
                    pointViews.get(ii).setBackgroundDrawable(selectPointDrawable);
                } else {
                    pointViews.get(ii).setBackgroundDrawable(normalPointDrawable);
                }
            }
            if(i!=position)
                viewPager.setCurrentItem(position,false);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With more than one page, every touch event, whatever its action, sets touching; only the
        // next timer tick clears it. The event is always passed on to the children unchanged.
        if (viewPager == null || viewPager.getAdapter().getCount() <= 1) {
            // singleTouch viewpager
        } else {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                touching = true;
            } else {
                touching = true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus stops auto-scroll. Regaining it stops any timer first and starts a fresh
        // one, so at most one runs, and the new task takes the current page count.
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {//either go to back or change foreground app
            stopTimer();
        } else {
            stopTimer();
            if(AUTO_LOOP&&viewPager.getAdapter().getCount()>1) {
                loopTimer = new Timer();
                loopTimer.schedule(new BannerTimerTask(adapter.getCount()), periodTime, periodTime);
            }
        }
    }

    private void stopTimer() {
        if (loopTimer != null) {
            loopTimer.cancel();
            loopTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer the same way stopTimer does, so its thread stops posting scroll
        // indexes for a detached view.
        super.onDetachedFromWindow();
        if (loopTimer != null) {
            loopTimer.cancel();
            loopTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag carries its BannerItem. A listener returning false handles the
        // click itself; with no listener the H5 activity opens. H5.listener is a static field set
        // just before that activity starts.
        BannerItem item= (BannerItem) v.getTag();
        if (item!=null&&!TextUtils.isEmpty(item.action)){
            boolean result=true;
            if(viewPager!=null&&bannerListener!=null){
                // Because getCurrentItem is below getCount, the modulo leaves the pager index
                // unchanged, so the reported position counts the leading edge page.
                result=bannerListener.onBannerClick(v,viewPager.getCurrentItem()%viewPager.getAdapter().getCount(),item.action);
            }
            if (result) {
                H5.listener = sdkBean.getListener();
                Intent intent = new Intent(v.getContext(), H5.class);
                intent.putExtra("url", item.action);
                v.getContext().startActivity(intent);
            }
        }else {
            // Items without an action, and views without a BannerItem tag, show an
            // expired-activity toast instead.
            Toast.makeText(v.getContext(),"活动已经过期",Toast.LENGTH_SHORT).show();
        }
    }

}
