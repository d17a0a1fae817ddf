/*
 * Holds direct references to the child views of one notice row so a RecyclerView adapter can bind
 * data without repeated lookups. The constructor resolves every field once from the inflated row
 * by resource id. An id missing from the layout leaves that field null, and a widget of another
 * type throws ClassCastException.
 */
package com.xh.shm.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;

public class NoticeItemViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView imvAvatar;
    public TextView tvId;
    public TextView tvTime;
    public TextView tvTitle;
    public TextView tvNum;
    public TextView tvContent;
    public View view;
    public LinearLayout numberLeft;
    public NoticeItemViewHolder(View itemView) {
        super(itemView);
        imvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.imv_avatar);
        tvId = (TextView) itemView.findViewById(R.id.pu_id);
        tvTime = (TextView) itemView.findViewById(R.id.putime);
        tvTitle = (TextView) itemView.findViewById(R.id.putitle);
        tvNum = (TextView) itemView.findViewById(R.id.pnum);
        tvContent = (TextView) itemView.findViewById(R.id.puques_content);
        numberLeft = (LinearLayout) itemView.findViewById(R.id.number_left);
        // Same object the superclass keeps as itemView, exposed again as a public field.
        view = itemView;
    }
}
