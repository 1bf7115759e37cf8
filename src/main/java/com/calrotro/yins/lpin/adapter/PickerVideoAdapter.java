/*
 * Shows video items in a single-selection list. Each row loads a rounded, center-cropped thumbnail
 * from the item's path and shows its duration, and the iv_item2 marker appears only on the
 * selected row. A tap goes through toggleSelection, which updates selectedPosition and redraws the
 * affected rows. It then reports the chosen item, or null on deselect, to the listener set by
 * setOnSelectListener.
 */
package com.calrotro.yins.lpin.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrotro.yins.lpin.R;
import com.calrotro.yins.lpin.entity.MediaModel;

import java.util.List;

public class PickerVideoAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public PickerVideoAdapter(List<MediaModel> data) {
        super(R.layout.item_picker_video, data);
    }

    /**
     * -1 means nothing is selected; otherwise this holds the adapter position of the one selected
     * item.
     */
    private int selectedPosition = -1;

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView ivPicture = helper.getView(R.id.iv_item1);
        com.bumptech.glide.Glide.with(getContext())
                .load(item.getPath())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(20))
                )
                .placeholder(R.mipmap.ic_video)
                .error(R.mipmap.ic_video)
                .into(ivPicture);
        helper.setText(R.id.tv_time, item.getDuration());
        // The position is looked up from the item, and the click lambda below captures it at bind
        // time; setGone hides the marker on every row except the selected one.
        int index = getItemPosition(item);
        helper.setGone(R.id.iv_item2, selectedPosition != index);
        helper.itemView.setOnClickListener(view -> toggleSelection(index, item, view));
    }

    /**
     * 切换选中
     */
    private void toggleSelection(int index, MediaModel mediaModel, View view) {
        // Tapping the already selected row clears the selection and reports null.
        if (selectedPosition == index) {
            selectedPosition = -1;
            notifyItemChanged(index);
            if (null == selectListener) {
                return;
            }
            selectListener.onSelected(null);
        } else {
            // Both the old and the new row are redrawn so the marker moves; for example, going
            // from 2 to 5 refreshes rows 2 and 5.
            int preSelected = selectedPosition;
            selectedPosition = index;
            notifyItemChanged(preSelected);
            notifyItemChanged(selectedPosition);
            if (null == selectListener) {
                return;
            }
            selectListener.onSelected(mediaModel);
        }
    }

    public interface OnSelectListener {
        /**
         * 选择回调
         */
        void onSelected(MediaModel mediaModel);
    }

    private OnSelectListener selectListener;

    /**
     * 设置选择回调监听
     */
    public PickerVideoAdapter setOnSelectListener(OnSelectListener selectListener) {
        // Returns the adapter so the call can be chained; with no listener set, selection still
        // changes but nothing is reported.
        this.selectListener = selectListener;
        return this;
    }
}
