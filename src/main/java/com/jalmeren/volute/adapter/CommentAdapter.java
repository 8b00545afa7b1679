/*
 * Binds a list of Comment items to item_comment rows, reusing row views through a ViewHolder
 * stored as each view's tag. Each row loads the commenter's header image with Glide as a circular
 * bitmap and shows the comment text. An empty name is shown as the tourist label. A null list
 * yields zero rows.
 */
package com.jalmeren.volute.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.model.Comment;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.SPUtils;
import com.jalmeren.volute.view.CircleImageView;
import com.jalmeren.volute.view.GlideCircleTransform;

import java.util.List;

/**
 * 评论列表的Adapter
 */
public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Comment> list;

    public CommentAdapter(Context context, List<Comment> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches views only when no recycled row is supplied; otherwise the holder
        // comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new ViewHolder();
            holder.iv_header = (CircleImageView) convertView.findViewById(R.id.iv_header);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment info = list.get(position);
        // Glide is given the application context, so the request is not tied to this adapter's
        // context.
        loadIntoUrlCircle(BaseApplication.app().getApplicationContext(), info.getHeader(), R.drawable.icon_header, holder.iv_header);
        if (info.getName().isEmpty()) {
            holder.tv_name.setText(R.string.tourist);
        } else {
            holder.tv_name.setText(info.getName());
        }
        holder.tv_content.setText(info.getComment());
        return convertView;
    }


    /**
     * 把头像变成圆形
     */
    public void loadIntoUrlCircle(Context context, String imageUrl, int errorImageId, final ImageView imageView) {
        // The stored "sign" value becomes part of Glide's cache key, so changing it forces headers
        // to reload instead of using cached bitmaps.
        String sign = (String) SPUtils.getInstance(context).get("sign", "");
        Glide.with(context).load(imageUrl).asBitmap().signature(new StringSignature(sign))
                .transform(new GlideCircleTransform(context, 2, context.getResources().getColor(R.color.data)))
                .error(errorImageId).override(BaseApplication.app().width / 4, BaseApplication.app().width / 4).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Logs.e("resource = " + resource);
                // Sets the decoded bitmap on the view directly.
                imageView.setImageBitmap(resource);
            }
        });
    }

    /**
     * Holds the three row views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private CircleImageView iv_header;
        private TextView tv_name, tv_content;
    }

}
