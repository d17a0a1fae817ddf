/*
 * Binds each Notice into a NoticeItemViewHolder row, showing its content, number, title, formatted
 * time, publisher name and avatar. What a click does depends on isClickable and on the global
 * Const.LOGIN_STATE. A guest gets a toast, an admin who published a joinable notice opens
 * ActionMemberActivity, and an ordinary user opens EnrollActivity with the notice. A long press by
 * the notice's publisher offers deletion through DeleteNoticeTask, which removes the entry by id
 * once the server reports success and then redraws the list. The list is held by reference and
 * shared with callers through the getter and setter.
 */
package com.xh.shm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.xh.shm.Activity.ActionMemberActivity;
import com.xh.shm.Activity.EnrollActivity;
import com.xh.shm.R;
import com.xh.shm.javaBean.Notice;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.util.Const;
import com.xh.shm.util.DateUtil;
import com.xh.shm.util.NetUtil;
import com.xh.shm.viewholder.NoticeItemViewHolder;

import java.util.List;
import java.util.Objects;

public class NoticeAdapter extends RecyclerView.Adapter {

    /**
     * Only when true does onBindViewHolder attach a click listener to the row.
     */
    private boolean isClickable;
    /**
     * Held by reference, not copied; getItemCount and every bind read it, so it must not be null.
     */
    private List<Notice> noticeList;

    private Context context;

    public List<Notice> getNoticeList() {
        return noticeList;
    }

    /**
     * Swaps the list without notifying the RecyclerView; the caller must call a notify method for
     * the rows to redraw.
     */
    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final NoticeItemViewHolder viewHolder = (NoticeItemViewHolder) holder;
        //赋值
        viewHolder.tvContent.setText(noticeList.get(position).getContent());
        // Appending "" turns the number into text, because setText with a plain int would look it
        // up as a resource id.
        viewHolder.tvNum.setText(noticeList.get(position).getNumber() + "");
        viewHolder.tvTitle.setText(noticeList.get(position).getTitle());
        viewHolder.tvTime.setText(DateUtil.formatDate(noticeList.get(position).getTime()));
        // The publisher's name goes into tvId.
        viewHolder.tvId.setText(noticeList.get(position).getUsers().getName());
        //根据activity的不同展示，点击事件处理也需有所改变
        if (isClickable) {
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 0 means no one is logged in.
                    if (Const.LOGIN_STATE == 0) {
                        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    } else if (Const.LOGIN_STATE == 2) {
                        //管理员操作
                        if (noticeList.get(holder.getAdapterPosition()).getType() == Const.NOTICE_CAN_JOIN) {
                            //如果是活动
                            if (Objects.equals(noticeList.get(holder.getAdapterPosition()).getUsers().getId(), Const.user.getId())) {
                                Intent intent = new Intent(context, ActionMemberActivity.class);
                                intent.putExtra("noticeId", noticeList.get(position).getId());
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "您不是活动发起者，无法查看报名列表", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Reads the position at click time, because the bound position can be out
                        // of date once items move or are removed.
                        int i = holder.getAdapterPosition();
                        Intent intent = new Intent(context, EnrollActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole Notice is passed as a Serializable extra, so EnrollActivity
                        // receives a copy and not this list's object.
                        bundle.putSerializable("notice", noticeList.get(i));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        }
        //发布者才能长按删除notice
        if (Const.user != null && Objects.equals(noticeList.get(holder.getAdapterPosition()).getUsers().getId(), Const.user.getId())) {
            viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Checks again at press time, since the row may now hold a different notice
                    // than when it was bound.
                    if (Objects.equals(noticeList.get(holder.getAdapterPosition()).getUsers().getId(), Const.user.getId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("删除通知").setMessage("是否删除该通知？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The notice id is read when the user confirms, not when the
                                // dialog opened.
                                new DeleteNoticeTask(noticeList.get(holder.getAdapterPosition()).getId()).execute();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    }
                    // Returning true consumes the long press, so no click is fired after it.
                    return true;
                }
            });
        }
        // Hides numberLeft when the number is zero or negative.
        if (noticeList.get(position).getNumber() <= 0) {
            viewHolder.numberLeft.setVisibility(View.GONE);
        } else {
            viewHolder.numberLeft.setVisibility(View.VISIBLE);
        }

        if (noticeList.get(position).getUsers().getPortraitUrl() == null) {
            viewHolder.imvAvatar.setImageURI("res:///" + R.drawable.users_default);
        } else {
            viewHolder.imvAvatar.setImageURI(noticeList.get(position).getUsers().getPortraitUrl());
        }
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    public NoticeAdapter(Context context, List<Notice> noticeList, boolean isClickable) {
        this.noticeList = noticeList;
        this.context = context;
        this.isClickable = isClickable;

    }

    /**
     * Rows are clickable by default.
     */
    public NoticeAdapter(Context context, List<Notice> noticeList) {
        this(context, noticeList, true);
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }


    /**
     * Deletes one notice on the server in the background, then updates the list on the UI thread.
     */
    class DeleteNoticeTask extends AsyncTask<Void, Void, ReturnData> {
        private int noticeId;

        public DeleteNoticeTask(int noticeId) {
            this.noticeId = noticeId;
        }

        @Override
        protected ReturnData doInBackground(Void... params) {
            // The notice id is put into the delete URL template.
            String res = NetUtil.GetStrFromUrl(String.format(Const.DELETE_NOTICE, noticeId));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {

            // On a null reply or a reported failure, the list is left unchanged.
            if (returnData == null || (!returnData.isSuccess())) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                return;
            }
            //删除成功

            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
            // 列表可能已刷新，按 id 移除被删除的一项
            for (int i = 0; i < noticeList.size(); i++) {
                // Stops at the first matching id; if none matches, nothing is removed, but the
                // view is still refreshed.
                if (noticeList.get(i).getId() == noticeId) {
                    noticeList.remove(i);
                    break;
                }
            }
            // A full refresh is used because the removed index may not match any row currently
            // bound.
            notifyDataSetChanged();
        }


    }

}
