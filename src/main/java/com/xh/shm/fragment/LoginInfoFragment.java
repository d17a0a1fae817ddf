/*
 * Fragment that stands in for the guarded tabs while nobody is logged in. It inflates the login
 * prompt, and its button starts LoginActivity.
 */
package com.xh.shm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xh.shm.Activity.LoginActivity;
import com.xh.shm.R;

/**
 * 未登录时显示，提示登录。
 */
public class LoginInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_info, container, false);
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is the Intent's context; LaunchTest checks that this tap
                // starts LoginActivity.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return view;
    }
}
