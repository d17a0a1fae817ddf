/*
 * Activity for a ranking screen, holding views for the list, the viewer's own ranking and points;
 * onCreate passes straight to BaseActivity.
 */
package com.xh.shm.Activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

public class RankingActivity extends BaseActivity {
    private TextView tvIsIn;
    private TextView tvMyRanking;
    private TextView tvMyPoints;
    private RecyclerView rankingList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
