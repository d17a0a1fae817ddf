/*
 * Caches the child views of one question row for a RecyclerView adapter, looked up once in the
 * constructor by resource id. Unlike the notice holder, it adds an ImageView found at R.id.sex and
 * reads the avatar from R.id.head. Each cast requires the layout to use exactly that widget type
 * or a subclass.
 */
package com.xh.shm.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;

public class QuestionItemViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView imvAvatar;
    public TextView tvId;
    public ImageView imvSex;
    public TextView tvTime;
    public TextView tvMoney;
    public TextView tvTitle;
    public TextView tvType;
    public TextView tvContent;
    public View view;

    public QuestionItemViewHolder(View itemView) {
        super(itemView);
        imvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.head);
        tvId = (TextView) itemView.findViewById(R.id.stu_id);
        imvSex = (ImageView) itemView.findViewById(R.id.sex);
        tvTime = (TextView) itemView.findViewById(R.id.time);
        tvMoney = (TextView) itemView.findViewById(R.id.money);
        tvTitle = (TextView) itemView.findViewById(R.id.title);
        tvType = (TextView) itemView.findViewById(R.id.type);
        tvContent = (TextView) itemView.findViewById(R.id.ques_content);
        // Same object the superclass keeps as itemView.
        view = itemView;
    }
}
