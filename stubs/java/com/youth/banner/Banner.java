// Stand-in for the banner widget: it shows its images in turn through the loader, one every few
// seconds, and reports a tap with the position shown.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int DELAY = 3000;
    private final ImageView image;
    private ImageLoader loader;
    private List<?> images = new ArrayList<>();
    private OnBannerListener listener;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % images.size());
            postDelayed(this, DELAY);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnBannerClick(current);
            }
        });
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        removeCallbacks(next);
        if (images.isEmpty())
            return;
        show(0);
        postDelayed(next, DELAY);
    }

    private void show(int position) {
        current = position;
        loader.displayImage(getContext(), images.get(position), image);
    }

    public interface OnBannerListener {
        void OnBannerClick(int position);
    }
}
