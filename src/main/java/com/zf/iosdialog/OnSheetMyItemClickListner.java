/*
 * Single-method callback invoked with the integer index of a clicked item.
 */
package com.zf.iosdialog;

public interface OnSheetMyItemClickListner {
	public abstract void onClickItem(int index);
}
