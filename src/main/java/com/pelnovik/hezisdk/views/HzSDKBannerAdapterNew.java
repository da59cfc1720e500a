/*
 * Supplies the pages of a looping image banner to a ViewPager: setItems rebuilds the shared list
 * and wraps it with copies of the end items, and each page is an ImageView made when the pager
 * asks for it. A page shows the placeholder bitmap at once. A background thread then loads the
 * item's image at the given width and height and posts it back to the view. Every page carries its
 * BannerItem as its tag, so the one click listener can tell which item was tapped.
 */
package com.pelnovik.hezisdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnovik.hezisdk.bean.BannerItem;
import com.pelnovik.hezisdk.utils.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * HzSDKBannerViewNew's pages. With more than one item the list it fills (shared with the view) gets
 * the last item in front and the first at the end, the two end pages of the loop.
 */
public class HzSDKBannerAdapterNew extends PagerAdapter {

    private final Context context;
    private final List<BannerItem> banners;
    private final View.OnClickListener clickListener;
    /**
     * Held weakly, so the placeholder may be collected; pages made after that show nothing until
     * their own image arrives.
     */
    WeakReference<Bitmap> loadingBitmapRef;
    private final int width;
    private final int height;
    ImageView.ScaleType scaleType;

    public HzSDKBannerAdapterNew(Context context, List<BannerItem> banners, View.OnClickListener clickListener,
                                 WeakReference<Bitmap> loadingBitmapRef, int width, int height,
                                 ImageView.ScaleType scaleType) {
        this.context = context;
        this.banners = banners;
        this.clickListener = clickListener;
        this.loadingBitmapRef = loadingBitmapRef;
        this.width = width;
        this.height = height;
        this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_XY : scaleType;
    }

    /**
     * For example, items A, B, C give the list C, A, B, C, A and a count of 5. A single item is
     * kept alone with no copies. Null or empty input leaves the list empty, so the pager has no
     * pages.
     */
    public void setItems(List<BannerItem> items) {
        banners.clear();
        if (items != null && !items.isEmpty()) {
            banners.addAll(items);
            if (items.size() > 1) {
                banners.add(0, items.get(items.size() - 1));
                banners.add(items.get(0));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerItem item = banners.get(position);
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        // The tag is how the shared click listener finds the tapped item.
        imageView.setTag(item);
        imageView.setOnClickListener(clickListener);
        if (loadingBitmapRef != null && loadingBitmapRef.get() != null) {
            imageView.setImageBitmap(loadingBitmapRef.get());
        }
        // A new thread is started for every page made. Posting through the view makes
        // setImageBitmap run on the UI thread. A null bitmap leaves the placeholder, or an empty
        // view, in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader.getInstance(context).getBitmap(item.image, width, height);
                if (bitmap != null) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, the notifyDataSetChanged call in setItems drops and rebuilds every
        // page, so no page keeps showing an item that was replaced.
        return POSITION_NONE;
    }
}
