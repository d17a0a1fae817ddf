/*
 * Supplies ranking rows that show a fixed avatar and a one-based rank, and each row opens the
 * schoolmate detail screen when tapped.
 */
package com.xh.shm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xh.shm.Activity.SchoolmateDetailActivity;
import com.xh.shm.R;
import com.xh.shm.viewholder.RankingItemViewHolder;

public class RankingAdapter extends RecyclerView.Adapter{
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click handler below uses this context, which is taken from the parent when a holder
        // is created.
        context = parent.getContext();
        return new RankingItemViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.rankinglistitem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RankingItemViewHolder viewholder = (RankingItemViewHolder) holder;
        viewholder.imv_avatar.setImageResource(R.drawable.avatar);
        // Position 0 shows rank 1, position 4 shows rank 5.
        viewholder.tv_ranking.setText(""+(position+1));
        viewholder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, SchoolmateDetailActivity.class);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero items, so RecyclerView creates and binds no rows from this adapter.
        return 0;
    }
}
