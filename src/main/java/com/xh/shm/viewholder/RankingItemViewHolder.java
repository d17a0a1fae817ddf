/*
 * Caches the four widgets of one ranking row, resolved by id in the constructor, for an adapter's
 * bind step.
 */
package com.xh.shm.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.shm.R;

public class RankingItemViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_ranking;
    public TextView tv_name;
    public ImageView imv_avatar;
    public TextView tv_points;
    public View view;

    public RankingItemViewHolder(View itemView) {
        super(itemView);
        tv_ranking = (TextView) itemView.findViewById(R.id.rank);
        tv_name = (TextView) itemView.findViewById(R.id.rank_name);
        // Unlike the other holders, the avatar is a plain ImageView, so any ImageView subclass at
        // R.id.rank_pic satisfies the cast.
        imv_avatar = (ImageView) itemView.findViewById(R.id.rank_pic);
        tv_points = (TextView) itemView.findViewById(R.id.rank_points);
        view = itemView;
    }
}
