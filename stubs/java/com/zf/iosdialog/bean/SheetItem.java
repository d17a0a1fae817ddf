/*
 * Stand-in for the action-sheet library's SheetItem: a row's text and the number passed back on a tap.
 */
package com.zf.iosdialog.bean;

public class SheetItem {
    private final String name;
    private final int which;

    public SheetItem(String name, int which) {
        this.name = name;
        this.which = which;
    }

    public String getName() {
        return name;
    }

    public int getWhich() {
        return which;
    }
}
