/*
 * Binds a list of FileInfo records to home-list rows inflated from item_home, loading avatars and
 * posters with Glide and wiring click callbacks. It also supplies items to a scroll-visibility
 * tracker. getView records each row's holder against its absolute list position, headers included,
 * and getListItem maps such a position back to an on-screen holder. That holder's setActive moves
 * the one shared Unity player view into the row and tells Unity what to load. setListView must be
 * called before any row is drawn, because getView, setActive and getListItem all read the list
 * view.
 */
package com.jalmeren.volute.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.inter.OnHomeListener;
import com.jalmeren.volute.inter.OnSelectedListener;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.SPUtils;
import com.jalmeren.volute.util.Utils;
import com.jalmeren.volute.view.CircleImageView;
import com.jalmeren.volute.view.GlideCircleTransform;
import com.unity3d.player.UnityPlayer;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

import java.util.List;

/**
 * --------------------------------------------------------
 * <p/>
 * Description : ListView列表首页
 * --------------------------------------------------------
 */
public class WorldAdapter extends BaseAdapter implements ItemsProvider {

    /**
     * The caller's list is held by reference, so setItem writes straight into it.
     */
    private List<FileInfo> list;
    private LayoutInflater inflater;
    private Context context;
    private OnSelectedListener selectedListener;
    /**
     * Data index (header rows subtracted) of the row that setActive last activated; poster clicks
     * report it. It stays 0 until the first activation.
     */
    private int activePosition;
    private ListView listView;
    /**
     * Maps each holder to the absolute position of the row it last bound. Because holders are
     * reused, a rebind overwrites the entry, so each inflated row has one entry.
     */
    private ArrayMap<ViewHolder, Integer> mHolderHelper;
    private OnHomeListener homeListener;

    public WorldAdapter(Context context, List<FileInfo> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        mHolderHelper = new ArrayMap<>();
    }

    /**
     * Must run before the first getView, since binding reads the header count from this list view.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return list.get(position);
    }

    /**
     * Replaces the entry and triggers a full redraw, which rebinds the visible rows and refreshes
     * mHolderHelper.
     */
    public void setItem(int position, FileInfo info) {
        list.set(position, info);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and stored as its tag, so recycled rows skip
        // the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home, parent, false);
            holder = new ViewHolder();
            holder.tv_view = (FrameLayout) convertView.findViewById(R.id.tv_view);
            holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
            holder.iv_header = (CircleImageView) convertView.findViewById(R.id.iv_header);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.give_liked = (LinearLayout) convertView.findViewById(R.id.give_liked);
            holder.iv_liked = (ImageView) convertView.findViewById(R.id.iv_liked);
            holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
            holder.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileInfo info = list.get(position);
        // With one header view, data position 4 is stored as 5, the position scheme the visibility
        // tracker uses and that getListItem compares against.
        mHolderHelper.put(holder, (listView.getHeaderViewsCount() + position));
        if (convertView.getTag() instanceof ViewHolder) {
            loadIntoUrlCircle(BaseApplication.app().getApplicationContext(), info.getHeader(),
                    R.drawable.icon_header, holder.iv_header);
            // An empty name shows the tourist string in place of a blank label.
            if (info.getName().isEmpty()) {
                holder.tv_name.setText(R.string.tourist);
            } else {
                holder.tv_name.setText(info.getName());
            }
            if (info.isLiked()) {
                holder.iv_liked.setImageResource(R.drawable.icon_liked);
            } else {
                holder.iv_liked.setImageResource(R.drawable.icon_unliked);
            }
            holder.tv_likes.setText(Utils.numberToString(info.getLikes()));
            holder.tv_browse.setText(Utils.numberToString(info.getBrowse()));
            // The 344 x 224 pair is used by loadIntoUrl only as an aspect ratio for sizing the
            // poster's height.
            loadIntoUrl(BaseApplication.app().getApplicationContext(), info.getBigImgUrl(), R.drawable.loading,
                    holder.iv_poster, 344, 224);
            // Listeners are reset on every bind so the captured position belongs to the current
            // item and not to the item the recycled view showed before.
            holder.iv_poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedListener != null) {
                        // Passes both the active row's index and the tapped row's position; they
                        // differ when a row other than the active one is tapped.
                        selectedListener.onSelected(activePosition, position, getItem(position));
                    }
                }
            });
            holder.give_liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeListener != null) {
                        homeListener.onLiked(position, getItem(position));
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Non-static so that activation can write the adapter's activePosition and read listView.
     */
    class ViewHolder implements ListItem {
        private FrameLayout tv_view;
        private ImageView iv_poster, iv_liked;
        private CircleImageView iv_header;
        private TextView tv_name, tv_likes, tv_browse;
        private LinearLayout give_liked;

        @Override
        public void setActive(View newActiveView, int newActiveViewPosition) {
            Logs.e("listView.getHeaderViewsCount() = " + listView.getHeaderViewsCount());
            // Converts the tracker's absolute position to a data index. With one header, position
            // 3 becomes item 2.
            activePosition = newActiveViewPosition - listView.getHeaderViewsCount();
            Logs.e("activePosition = " + activePosition);
            if (newActiveView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) newActiveView.getTag();
                holder.tv_view.setVisibility(View.VISIBLE);
                // Alpha 0 hides the poster but keeps its laid-out size, which is read just below
                // to size the player.
                holder.iv_poster.setAlpha(0);
                ViewGroup parent = (ViewGroup) BaseApplication.app().getPlayer().getView().getParent();
                // Removes the parent's first child, the slot where the player is inserted at index
                // 0 below. This detaches the player, because Android refuses to add a view that
                // still has a parent.
                if (parent != null && parent.getChildCount() > 0) {
                    parent.removeViewAt(0);
                    System.gc();
                }
                ViewGroup.LayoutParams lp = BaseApplication.app().getPlayer().getView().getLayoutParams();
                // Existing params are reused and resized to the poster's measured size; new ones
                // are made only when the player has none yet.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(holder.iv_poster.getWidth(),
                            holder.iv_poster.getHeight());
                } else {
                    lp.width = holder.iv_poster.getWidth();
                    lp.height = holder.iv_poster.getHeight();
                }
                holder.tv_view.addView(BaseApplication.app().getPlayer().getView(), 0, lp);
                FileInfo info = getItem(activePosition);
                String json = JsonUtil.toJson(info);
                Logs.e("json = " + json);
                //加载大图
                if (info.getShapeType() == 0) {
                    UnityPlayer.UnitySendMessage("EventSystem","LoadImage", json);
                } else {
                    UnityPlayer.UnitySendMessage("EventSystem","LoadPhotoSphere", info.getPath());
                }
            }
        }

        /**
         * Reverses only the visual changes. The player view stays attached until the next
         * setActive detaches it.
         */
        @Override
        public void deactivate(View currentView, int position) {
            if (currentView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) currentView.getTag();
                holder.tv_view.setVisibility(View.INVISIBLE);
                holder.iv_poster.setAlpha(1);
            }
        }
    }

    @Override
    public ListItem getListItem(int position) {
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = listView.getChildAt(i);
            if (child != null && child.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) child.getTag();
                int mHolderPostion = mHolderHelper.get(holder);
                if (mHolderPostion == position) {
                    return holder;
                }
            }
        }
        return null;
    }

    @Override
    public int listItemSize() {
        return getCount();
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setOnHomeListener(OnHomeListener homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * The stored "sign" preference is the cache signature, so changing it makes Glide fetch
     * avatars again. The image is decoded as a bitmap, cropped to a circle with a border of width
     * 2 in the data color, and sized to a quarter of the screen width.
     */
    public void loadIntoUrlCircle(final Context context, String imageUrl, int errorImageId,
                                  final CircleImageView imageView) {
        final String sign = (String)SPUtils.getInstance(context).get("sign", "");
        Glide.with(context).load(imageUrl).asBitmap()
                .signature(new StringSignature(sign))
                .transform(new GlideCircleTransform(context, 2,
                        context.getResources().getColor(R.color.data)))
                .error(errorImageId)
                .override(BaseApplication.app().width / 4,
                        BaseApplication.app().width / 4).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        Logs.e("resource = " + resource);
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * SOURCE disk caching keeps the original download. Once the image is ready, the view's height
     * is set to keep the originalWidth:originalHeight ratio at its current content width.
     */
    public void loadIntoUrl(final Context context, String imageUrl, int errorImageId,
                            final ImageView imageView, final int originalWidth, final int originalHeight) {
        Glide.with(context).load(imageUrl).placeholder(errorImageId).error(errorImageId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (imageView != null){
                            if (imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                            // For a 700-pixel-wide view with 10 pixels of padding on each side, vw
                            // = 680 and vh = 224 * 680 / 344 = 442 after integer division, so the
                            // height becomes 462.
                            int vh = originalHeight * vw / originalWidth;
                            params.height = imageView.getPaddingTop() + vh + imageView.getPaddingBottom();
                            imageView.setLayoutParams(params);
                        }
                        // Returning false lets Glide still set the drawable itself, with
                        // center-crop and cross-fade.
                        return false;
                    }
                }).centerCrop().crossFade().into(imageView);
    }

}
