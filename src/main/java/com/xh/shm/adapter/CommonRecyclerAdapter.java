/*
 * Generic RecyclerView adapter over the caller's list, which it keeps by reference and does not
 * copy. Every row inflates the same layoutId, since viewType is ignored. The subclass's doBusiness
 * then fills a CommonRecyclerViewHolder for the item at each bound position, and getItemCount
 * follows the list's current size.
 */
package com.xh.shm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用的 RecyclerView 适配器：每一项用 layoutId 布局，由 doBusiness 绑定数据。
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {
    private Context context;
    private int layoutId;
    private List<T> list;

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    /**
     * Runs on every bind, including rebinds of recycled holders, so it must set each view's state
     * in full and not only change parts of it.
     */
    public abstract void doBusiness(CommonRecyclerViewHolder holder, T item);

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        return new CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
        doBusiness(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
