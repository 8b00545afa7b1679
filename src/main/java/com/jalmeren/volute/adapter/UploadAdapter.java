/*
 * Shows three FileInfo lists, works then received then uploaded, as one flat list whose rows carry
 * an upload status. getCount, getItem and setItem each map a flat position into one list by
 * subtracting the sizes of the lists before it, so the sizes must match what the ListView last saw
 * until notifyDataSetChanged runs. getView binds likes, views, the poster and the upload status,
 * and sends poster taps to OnSelectedListener and like taps to OnLikedListener.
 */
package com.jalmeren.volute.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.inter.OnLikedListener;
import com.jalmeren.volute.inter.OnSelectedListener;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseAdapter {
    private Context context;
    private List<FileInfo> workList;
    private List<FileInfo> receiveList;
    private List<FileInfo> uploaded;
    private LayoutInflater inflater;
    private OnLikedListener likedListener;
    private OnSelectedListener selectedListener;

    public UploadAdapter(Context context, List<FileInfo> workList, List<FileInfo> receiveList, List<FileInfo> uploaded) {
        this.context = context;
        // Null lists become new empty lists, so the size sums never meet null. Non-null lists are
        // kept by reference, so later changes made by the caller appear after a refresh.
        if (workList == null) {
            this.workList = new ArrayList<>();
        } else {
            this.workList = workList;
        }
        if (receiveList == null) {
            this.receiveList = new ArrayList<>();
        } else {
            this.receiveList = receiveList;
        }
        if (uploaded == null) {
            this.uploaded = new ArrayList<>();
        } else {
            this.uploaded = uploaded;
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return workList.size() + receiveList.size() + uploaded.size();
    }

    public void setItem(int position, FileInfo info) {
        // With sizes 2, 3 and 4, position 1 goes to workList[1], position 4 to receiveList[2] and
        // position 6 to uploaded[1]. A position past the total reaches uploaded.set and throws
        // there.
        if (position < workList.size()) {
            workList.set(position, info);
        } else {
            if (position < workList.size() + receiveList.size()) {
                receiveList.set(position - workList.size(), info);
            } else {
                uploaded.set(position - workList.size() - receiveList.size(), info);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same position mapping as setItem; the caller casts the result to FileInfo.
        return position < workList.size() ? workList.get(position) :
                position < workList.size() + receiveList.size() ? receiveList.get(position - workList.size()) :
                        uploaded.get(position - workList.size() - receiveList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout attributes on the row's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.item_upload, null);
            holder = new ViewHolder();
            holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
            holder.give_liked = (LinearLayout) convertView.findViewById(R.id.give_liked);
            holder.iv_liked = (ImageView) convertView.findViewById(R.id.iv_liked);
            holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
            holder.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
            holder.bar_progress = (ProgressBar) convertView.findViewById(R.id.bar_progress);
            holder.tv_uploaded = (TextView) convertView.findViewById(R.id.tv_uploaded);
            holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileInfo info = (FileInfo) getItem(position);

        if (info.isLiked()) {
            holder.iv_liked.setImageResource(R.drawable.icon_liked);
        } else {
            holder.iv_liked.setImageResource(R.drawable.icon_unliked);
        }
        holder.tv_likes.setText(Utils.numberToString(info.getLikes()));
        holder.tv_browse.setText(Utils.numberToString(info.getBrowse()));

        // Local items load from their file path, others from the small image URL; both decode at a
        // fixed 344 by 115.
        if (info.isLocal()) {
            loadIntoUrl(BaseApplication.app().getApplicationContext(), info.getPath(), R.drawable.loading, holder.iv_poster, 344, 115);
        } else {
            loadIntoUrl(BaseApplication.app().getApplicationContext(), info.getSmallImgUrl(), R.drawable.loading, holder.iv_poster, 344, 115);
        }

        // Type 2: uploading with progress, type 1: waiting to upload
        if (info.getType() == 2) {
            holder.bar_progress.setVisibility(View.VISIBLE);
            holder.tv_uploaded.setVisibility(View.VISIBLE);
            holder.tv_progress.setVisibility(View.VISIBLE);
            // The same progress value fills the bar and the percent text, for example 40 shows as
            // "40%".
            holder.bar_progress.setProgress(info.getProgress());
            holder.tv_uploaded.setText(R.string.has_upload);
            holder.tv_progress.setText(info.getProgress() + "%");
        } else if (info.getType() == 1) {
            holder.bar_progress.setVisibility(View.GONE);
            holder.tv_uploaded.setVisibility(View.VISIBLE);
            holder.tv_progress.setVisibility(View.GONE);
            holder.tv_uploaded.setText(R.string.wait_upload);
        } else {
            holder.bar_progress.setVisibility(View.GONE);
            holder.tv_uploaded.setVisibility(View.GONE);
            holder.tv_progress.setVisibility(View.GONE);
        }

        holder.iv_poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedListener != null) {
                    // Passes -1 where HotplayAdapter passes its active index; the item is read
                    // again at click time through getItem.
                    selectedListener.onSelected(-1, position, (FileInfo) getItem(position));
                }
            }
        });

        holder.give_liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likedListener != null) {
                    // Passes the FileInfo captured at bind time, so a setItem made after binding
                    // is seen only once the row is bound again.
                    likedListener.onLiked(position, info);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        private ImageView iv_poster;
        private LinearLayout give_liked;
        private ImageView iv_liked;
        private TextView tv_likes;
        private TextView tv_browse;
        private ProgressBar bar_progress;
        private TextView tv_uploaded;
        private TextView tv_progress;
    }

    public void setOnLikedListener(OnLikedListener likedListener) {
        this.likedListener = likedListener;
    }

    /**
     * The width and height given to override fix the decode size regardless of the view's
     * layout size. The bitmap is set directly on the view when ready; a new load into the same
     * view cancels the one before, so a recycled row shows only its own poster.
     */
    public void loadIntoUrl(Context context, String imageUrl, int errorImageId, final ImageView imageView, int width, int height) {
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .placeholder(errorImageId)
                .error(errorImageId)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(width, height).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap is placed directly, without Glide's default animation.
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
}
