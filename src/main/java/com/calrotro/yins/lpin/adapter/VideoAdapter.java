/*
 * Fills item_spx rows from video items. Glide loads an image from the item's path into iv_sp, and
 * the name, duration and size go into text views, the last two prefixed with Chinese labels.
 */
package com.calrotro.yins.lpin.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrotro.yins.lpin.R;
import com.calrotro.yins.lpin.entity.MediaModel;

import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public VideoAdapter(List<MediaModel> data) {
        super(R.layout.item_spx, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView ivPicture = helper.getView(R.id.iv_sp);
        String path = item.getPath();
        com.bumptech.glide.Glide.with(getContext())
                .load(path)
                .into(ivPicture);
        helper.setText(R.id.tv_name, item.getName());
        // Duration and size are concatenated exactly as the model returns them; no formatting or
        // unit conversion happens here.
        helper.setText(R.id.tv_time, "时长:" + item.getDuration());
        helper.setText(R.id.tv_size, "大小:" + item.getSize());
    }
}
