/*
 * Binds a list of FileInfo entries to home rows and lets a visibility scroller choose one visible
 * row as active, moving the single Unity player view from the application into that row. getView
 * fills each recycled holder and records in mHolderHelper which ListView position, counting
 * headers, that holder now shows. getListItem searches the visible children and uses that map to
 * return the holder for a scroller position. setActive turns that position back into a data index,
 * stores it as activePosition and sends the item to Unity, either as JSON or as a path.
 * setListView must be called before the first getView or getListItem, since both read the
 * ListView.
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
 * Adapter for the hot-play list. It also acts as ItemsProvider, so the visibility scroller can
 * find the holder of an on-screen row by position and make it active.
 */
public class HotplayAdapter extends BaseAdapter implements ItemsProvider {
    private Context context;
    private LayoutInflater inflater;
    private List<FileInfo> list;
    private OnSelectedListener selectedListener;
    private OnHomeListener homeListener;

    /**
     * Supplies the header count and the visible children, so it must be set through setListView
     * before the adapter is bound.
     */
    private ListView listView;
    /**
     * Data index of the row last made active, which excludes headers; poster clicks pass it to the
     * selected listener, so it can differ from the tapped position.
     */
    private int activePosition;
    /**
     * Maps each live holder to the header-inclusive position it last displayed. Each rebind
     * overwrites the entry, so the map grows only with the number of holders created, not with
     * list length.
     */
    private ArrayMap<ViewHolder, Integer> mHolderHelper;

    public HotplayAdapter(Context context, List<FileInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        mHolderHelper = new ArrayMap<>();
    }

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

    public void setItem(int position, FileInfo info) {
        // Writes into the caller's list by reference and then rebinds every visible row.
        list.set(position, info);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever entries are inserted or removed.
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
        // A row is inflated only when no recycled view is offered; the holder stored as the tag
        // caches the child lookups for later rebinds.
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

        final FileInfo info = list.get(position);
        // Stored with headers added: with one header, data position 2 is recorded as 3, which is
        // the position the scroller later passes to getListItem.
        mHolderHelper.put(holder, position + listView.getHeaderViewsCount());

        if (convertView.getTag() instanceof ViewHolder) {
            loadIntoUrlCircle(BaseApplication.app().getApplicationContext(), info.getHeader(), R.drawable.icon_header, holder.iv_header);
            // getName must be non-null here; an empty name shows the tourist string instead.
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

            // The 344 by 224 pair only sets the aspect ratio that loadIntoUrl uses to size the
            // poster's height.
            loadIntoUrl(BaseApplication.app().getApplicationContext(), info.getBigImgUrl(), R.drawable.loading, holder.iv_poster, 344, 224);

            // Listeners are reassigned on every bind so a recycled row reports the position it now
            // shows, not the one it was created for.
            holder.iv_poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedListener != null) {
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

    @Override
    public ListItem getListItem(int position) {
        // Only attached children are searched, so a position that has scrolled off screen yields
        // null.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = listView.getChildAt(i);
            if (view != null && view.getTag() instanceof ViewHolder) {
                ViewHolder tag = (ViewHolder) view.getTag();
                // Compares the holder's recorded header-inclusive position with the requested one.
                int position1 = mHolderHelper.get(tag);
                if (position1 == position) {
                    return tag;
                }
            }
        }
        return null;
    }

    @Override
    public int listItemSize() {
        return getCount();
    }

    /**
     * The ListItem callbacks act on the holder tagged on the view passed in, not on this holder's
     * own fields.
     */
    class ViewHolder implements ListItem {
        private FrameLayout tv_view;
        private ImageView iv_poster;
        private CircleImageView iv_header;
        private TextView tv_name;
        private LinearLayout give_liked;
        private ImageView iv_liked;
        private TextView tv_likes;
        private TextView tv_browse;

        @Override
        public void setActive(View newActiveView, int newActiveViewPosition) {
            Logs.e("listView.getHeaderViewsCount() = " + listView.getHeaderViewsCount());
            // Removes headers to get a data index: with one header, scroller position 3 gives
            // activePosition 2.
            activePosition = newActiveViewPosition - listView.getHeaderViewsCount();
            Logs.e("activePosition = " + activePosition);
            if (newActiveView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) newActiveView.getTag();
                holder.tv_view.setVisibility(View.VISIBLE);
                // The poster is made transparent rather than hidden, so it keeps its laid-out
                // size, which is read below to size the player.
                holder.iv_poster.setAlpha(0f);

                // Move the shared Unity player view into the active item
                ViewGroup owner = (ViewGroup) BaseApplication.app().getPlayer().getView().getParent();
                // A view can have only one parent, so the player is first detached from the row
                // that held it. Removing index 0 relies on the player having been added at index
                // 0, as done below.
                if (owner != null && owner.getChildCount() > 0) {
                    owner.removeViewAt(0);
                }
                // The player takes the poster's current pixel size; a poster not yet laid out
                // gives 0 by 0.
                ViewGroup.LayoutParams lp = BaseApplication.app().getPlayer().getView().getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(holder.iv_poster.getWidth(), holder.iv_poster.getHeight());
                } else {
                    lp.width = holder.iv_poster.getWidth();
                    lp.height = holder.iv_poster.getHeight();
                }

                // Index 0 is drawn first, so the player sits behind any other children of tv_view.
                holder.tv_view.addView(BaseApplication.app().getPlayer().getView(), 0, lp);

                FileInfo info = getItem(activePosition);
                String json = JsonUtil.toJson(info);
                Logs.e("json = " + json);

                // Shape type 0 sends the whole item as JSON to LoadImage; every other value sends
                // only the path to LoadPhotoSphere. Both messages go to the Unity object
                // EventSystem.
                if (info.getShapeType() == 0) {
                    UnityPlayer.UnitySendMessage("EventSystem", "LoadImage", json);
                } else {
                    UnityPlayer.UnitySendMessage("EventSystem", "LoadPhotoSphere", info.getPath());
                }
            }
        }

        @Override
        public void deactivate(View currentView, int position) {
            if (currentView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) currentView.getTag();
                // Reverses setActive's visibility changes only; the player view stays attached to
                // this row until the next activation moves it.
                holder.tv_view.setVisibility(View.INVISIBLE);
                holder.iv_poster.setAlpha(1f);
            }
        }
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setOnHomeListener(OnHomeListener homeListener) {
        this.homeListener = homeListener;
    }

    public void loadIntoUrlCircle(final Context context, String imageUrl, int errorImageId, final ImageView imageView) {
        // The stored sign string becomes the cache signature, so a changed value makes Glide skip
        // avatars cached under the previous one.
        String sign = (String) SPUtils.getInstance(context).get("sign", "");
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .signature(new StringSignature(sign))
                .transform(new GlideCircleTransform(context, 2, context.getResources().getColor(R.color.data)))
                .error(errorImageId)
                .override(BaseApplication.app().width / 4, BaseApplication.app().width / 4).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Logs.e("resource = " + resource);
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    public void loadIntoUrl(final Context context, String imageUrl, int errorImageId, final ImageView imageView, final int width, final int height) {
        Glide.with(context)
                .load(imageUrl)
                .placeholder(errorImageId)
                .error(errorImageId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (imageView != null) {
                            if (imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // Keep the width/height aspect ratio for the view height
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            // Content width without horizontal padding, scaled by height over
                            // width. For a 688 px content width and the 344 by 224 ratio, vh is
                            // 224 * 688 / 344 = 448. The multiplication runs first, so only the
                            // final division truncates.
                            int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                            int vh = height * vw / width;
                            // Vertical padding is added back so that the content area alone keeps
                            // the ratio.
                            params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            imageView.setLayoutParams(params);
                        }
                        // Returning false lets Glide still place the drawable into the view and
                        // run the crossfade.
                        return false;
                    }
                })
                .centerCrop()
                .crossFade()
                .into(imageView);
    }
}
