/*
 * Binds each Problems entry of a shared list into a question row and lets the user open or delete
 * it. onBindViewHolder fills the row and attaches two listeners: a click opens the detail screen,
 * and a long press lets the poster confirm deletion, which runs DeleteProblemTask. That task calls
 * the server off the main thread and, on success, removes the matching entry from the current list
 * and redraws. The list is held by reference, so setList swaps the data without notifying, and
 * callers must call notifyDataSetChanged themselves.
 */
package com.xh.shm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.xh.shm.Activity.QuesDetailActivity;
import com.xh.shm.R;
import com.xh.shm.javaBean.Problems;
import com.xh.shm.javaBean.ReturnData;
import com.xh.shm.javaBean.Users;
import com.xh.shm.util.Const;
import com.xh.shm.util.NetUtil;
import com.xh.shm.viewholder.QuestionItemViewHolder;

import java.sql.Date;
import java.util.List;
import java.util.Objects;

public class QuestionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Problems> list;
    /**
     * Indexed by the poster's getSex value: 0 picks the male icon and 1 the female, and any other
     * value throws ArrayIndexOutOfBoundsException during binding.
     */
    private final int[] SEX = {R.mipmap.male, R.mipmap.female};
    /**
     * Labels indexed by getType, so only types 0 to 3 can be shown; for example, type 2 shows the
     * third label.
     */
    private final String[] QUES_TYPE = {" 学 习 ", " 失 物 ", " 招 领 ", "爱心传递"};

    public QuestionAdapter(Context context, List<Problems> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionItemViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listview_item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        QuestionItemViewHolder viewHolder = (QuestionItemViewHolder) holder;
        Users user = list.get(position).getUsers();
        viewHolder.tvContent.setText(list.get(position).getContent());
        viewHolder.imvSex.setImageResource(SEX[list.get(position).getUsers().getSex()]);
        viewHolder.tvType.setText(QUES_TYPE[list.get(position).getType()]);
        viewHolder.tvTitle.setText(list.get(position).getTitle());
        viewHolder.tvMoney.setText(String.valueOf(list.get(position).getGivedpoints()));
        // Falls back to the username only when the nickname is null; an empty nickname is still
        // shown as it is.
        if (user.getNickname() != null) {
            viewHolder.tvId.setText(list.get(position).getUsers().getNickname());
        } else {
            viewHolder.tvId.setText(list.get(position).getUsers().getUsername());
        }
        // java.sql.Date.toString prints only the day in yyyy-mm-dd form, so the time of day in the
        // millisecond timestamp is not shown.
        viewHolder.tvTime.setText(new Date(list.get(position).getTime()).toString());
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is not opened when LOGIN_STATE is 2.
                if (Const.LOGIN_STATE != 2){
                    Intent intent = new Intent(context, QuesDetailActivity.class);
                    // The item is read by getAdapterPosition at click time rather than by the
                    // bound position, since rows may have shifted after binding. The Problems
                    // object travels as an Intent extra.
                    intent.putExtra("problem", list.get(holder.getAdapterPosition()));
                    context.startActivity(intent);
                }

            }
        });
        viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the poster's own questions offer deletion. Objects.equals compares the ids
                // even when either is null, and a null Const.user skips the dialog.
                if (Const.user != null && Objects.equals(list.get(holder.getAdapterPosition()).getUsers().getId(), Const.user.getId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("删除提问")
                            .setMessage("是否删除该问题？请注意，删除问题后，提问的积分也不能返还");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //这里实现删除问题功能
                            new DeleteProblemTask(list.get(holder.getAdapterPosition()).getId()).execute();
                        }
                    });
                    // Cancel does nothing beyond the dialog's own dismissal.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                return true;
            }
        });
        viewHolder.imvAvatar.setImageURI(list.get(position).getUsers().getPortraitUrl());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<Problems> list) {
        this.list = list;
    }

    /**
     * Returns the live list, so edits made by callers change what the adapter shows.
     */
    public List<Problems> getList() {
        return list;
    }

    class DeleteProblemTask extends AsyncTask<Void, Void, ReturnData> {
        private int problemId;

        public DeleteProblemTask(int problemId) {
            this.problemId = problemId;
        }

        @Override
        protected ReturnData doInBackground(Void... params) {
            // Const.DELETE_PROBLEM is a format pattern filled with the id. Gson returns null for a
            // null response, which onPostExecute treats as failure.
            String res = NetUtil.GetStrFromUrl(String.format(Const.DELETE_PROBLEM, problemId));
            return Const.gson.fromJson(res, ReturnData.class);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            if (returnData == null || !returnData.isSuccess()) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
            // 列表可能已刷新，按 id 移除被删除的一项
            for (int i = 0; i < list.size(); i++) {
                // Stops at the first matching id. If the current list no longer holds that id,
                // nothing is removed, but the view is still refreshed.
                if (list.get(i).getId() == problemId) {
                    list.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }


}
