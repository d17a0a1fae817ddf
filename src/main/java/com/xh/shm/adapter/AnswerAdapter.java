/*
 * Binds a list of Solve answers to rows inflated from layout_answer_item. Each row keeps a
 * ViewHolder in its tag, so recycled rows skip the findViewById lookups. A row shows the answer
 * text, formatted time, author avatar, nickname and a sex icon, and tapping the avatar opens
 * SchoolmateDetailActivity for that author. The userId given to the constructor is compared with
 * the logged-in Const.user to decide whether best-answer stars are drawn. Const.user must
 * therefore be set before any row is bound.
 */
package com.xh.shm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.Activity.SchoolmateDetailActivity;
import com.xh.shm.R;
import com.xh.shm.javaBean.Solve;
import com.xh.shm.util.Const;
import com.xh.shm.util.DateUtil;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount, getItem and getView; any change to it only shows
     * after a notifyDataSetChanged call.
     */
    private List<Solve> list;
    /**
     * Compared with Const.user's id in getView; a null value throws when a row is bound.
     */
    private Integer userId;
    private Context context;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up; a recycled row takes its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_answer_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.setSdvHead((SimpleDraweeView) convertView.findViewById(R.id.head));
            viewHolder.setBestAnswerIcon((ImageView) convertView.findViewById(R.id.icon_best));
            viewHolder.setTvContent((TextView) convertView.findViewById(R.id.tv_content));
            viewHolder.setTvNickname((TextView) convertView.findViewById(R.id.tv_nickname));
            viewHolder.setImvSex((ImageView) convertView.findViewById(R.id.sex));
            viewHolder.setTvTime((TextView) convertView.findViewById(R.id.time));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the avatar click listener can capture this row's answer.
        final Solve solve = list.get(position);
        viewHolder.getTvContent().setText(solve.getContent());
        viewHolder.getTvTime().setText(DateUtil.formatDate(solve.getTime()));
        // Each Solve must have a non-null author, since the avatar, nickname, sex icon and click
        // target all read getUsers().
        viewHolder.getSdvHead().setImageURI(solve.getUsers().getPortraitUrl());
        viewHolder.getTvNickname().setText(solve.getUsers().getNickname());

        //只有提问者本人才显示最佳答案的标记
        if (userId.equals(Const.user.getId())) {
            // State 1 marks the chosen best answer, and any other state gets the unselected star.
            if (solve.getState() == 1) {
                //最佳答案显示选中的图标
                viewHolder.getBestAnswerIcon().setImageResource(R.mipmap.my_icon_star_selected);
            } else {
                //其他答案显示未选中的图标
                viewHolder.getBestAnswerIcon().setImageResource(R.mipmap.my_icon_star_default);
            }
        }


        //显示用户性别
        if (solve.getUsers().getSex() == 1) {
            //如果是女性，则显示女的标签
            viewHolder.getImvSex().setImageResource(R.mipmap.female);
        } else {
            // Sex 1 shows the female icon and every other value the male one; MemberAdapter
            // instead treats 0 as male.
            viewHolder.getImvSex().setImageResource(R.mipmap.male);
        }
        // Each bind replaces the previous listener, so a recycled row opens the author of the
        // answer it now shows.
        viewHolder.getSdvHead().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SchoolmateDetailActivity.class);
                intent.putExtra("userId", solve.getUsers().getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public AnswerAdapter(List<Solve> list, Integer userId, Context context) {
        this.list = list;
        this.userId = userId;
        this.context = context;
    }

    /**
     * Plain holder for one row's views, filled once through its setters when the row is inflated
     * and read through its getters on every bind.
     */
    class ViewHolder {
        public TextView getTvTime() {
            return tvTime;
        }

        public void setTvTime(TextView tvTime) {
            this.tvTime = tvTime;
        }

        private TextView tvTime;

        public ImageView getImvSex() {
            return imvSex;
        }

        public void setImvSex(ImageView imvSex) {
            this.imvSex = imvSex;
        }

        private ImageView imvSex;

        public TextView getTvNickname() {
            return tvNickname;
        }

        public void setTvNickname(TextView tvNickname) {
            this.tvNickname = tvNickname;
        }

        private TextView tvNickname;

        public SimpleDraweeView getSdvHead() {
            return sdvHead;
        }

        public void setSdvHead(SimpleDraweeView sdvHead) {
            this.sdvHead = sdvHead;
        }

        private SimpleDraweeView sdvHead;

        public TextView getTvContent() {
            return tvContent;
        }

        public void setTvContent(TextView tvContent) {
            this.tvContent = tvContent;
        }

        public ImageView getBestAnswerIcon() {
            return bestAnswerIcon;
        }

        public void setBestAnswerIcon(ImageView bestAnswerIcon) {
            this.bestAnswerIcon = bestAnswerIcon;
        }

        public TextView getTvProblem() {
            return tvProblem;
        }

        public void setTvProblem(TextView tvProblem) {
            this.tvProblem = tvProblem;
        }

        private TextView tvProblem;
        private TextView tvContent;
        private ImageView bestAnswerIcon;
    }
}
