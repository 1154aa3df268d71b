/*
 * Reports a checkbox tap, whether it came from a group row, and the state before the tap.
 */
package com.ixnomex.dinox.ui.control.channel;

/**
 * OnListItemCheckBoxClickListener.
 *
 */
public interface OnListItemCheckBoxClickListener {
    void onCheckBoxClick(boolean isGroupClick, int groupPostion, int checkBoxState);
}
