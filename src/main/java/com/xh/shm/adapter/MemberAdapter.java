/*
 * Lists Enroll registrations in rows inflated from listview_item_activity_registration, each
 * showing the photo, a sex icon, the enroll name, phone number and enroll username. It extends
 * ArrayAdapter but answers count, items and binding from its own enrollList reference. Row views
 * are reused through a ViewHolder kept in each view's tag.
 */
package com.xh.shm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xh.shm.R;
import com.xh.shm.javaBean.Enroll;

import java.util.ArrayList;

public class MemberAdapter extends ArrayAdapter<Enroll> {
    /**
     * Same list that is handed to the ArrayAdapter superclass; getCount, getItem and getView all
     * read this field.
     */
    private ArrayList<Enroll> enrollList;

    public MemberAdapter(Context context, ArrayList<Enroll> enrollList) {
        super(context, R.layout.listview_item_activity_registration, enrollList);
        this.enrollList = enrollList;
    }

    @Override
    public int getCount() {
        return enrollList.size();
    }

    @Override
    public Enroll getItem(int position) {
        return enrollList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up; a recycled row takes its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_activity_registration, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imvPhoto = (SimpleDraweeView) convertView.findViewById(R.id.profile_image);
            viewHolder.imvSex = (ImageView) convertView.findViewById(R.id.sex);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_userid);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_telephone_number);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_learn_number);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Enroll enroll = enrollList.get(position);
        // Sex 0 shows the male icon and any other value the female one.
        if (enroll.getEnrollSex() == 0) {
            viewHolder.imvSex.setImageResource(R.drawable.male);
        } else {
            viewHolder.imvSex.setImageResource(R.drawable.female);
        }
        // The photo is set only when a URL exists; otherwise the view keeps the image it already
        // holds.
        if(enroll.getUrl()!=null)
            viewHolder.imvPhoto.setImageURI(enroll.getUrl());
        // The view under tv_learn_number shows the enroll username, while the one under tv_userid
        // shows the enroll name.
        viewHolder.tvNumber.setText(enroll.getEnrollUsername());
        viewHolder.tvPhone.setText(enroll.getPhoneNumber());
        viewHolder.tvName.setText(enroll.getEnrollName());

        return convertView;
    }

    class ViewHolder {
        public ImageView imvSex;
        public SimpleDraweeView imvPhoto;
        public TextView tvName;
        public TextView tvPhone;
        public TextView tvNumber;
    }
}
