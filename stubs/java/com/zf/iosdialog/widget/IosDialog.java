/*
 * Stand-in for the action-sheet library's IosDialog: a plain dialog that lists the items and a
 * cancel row. A tap on an item dismisses it and passes the item's number to the listener.
 */
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;

import java.util.List;

public class IosDialog {
    private final Dialog dialog;
    private final LinearLayout content;

    public IosDialog(Context context) {
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(content);
    }

    public void setSheetItems(List<SheetItem> items, final OnSheetMyItemClickListner listener) {
        content.removeAllViews();
        for (final SheetItem item : items) {
            addRow(item.getName()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClickItem(item.getWhich());
                }
            });
        }
        addRow("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private TextView addRow(String text) {
        TextView row = new TextView(content.getContext());
        row.setText(text);
        row.setTextSize(18);
        row.setPadding(48, 32, 48, 32);
        content.addView(row);
        return row;
    }
}
