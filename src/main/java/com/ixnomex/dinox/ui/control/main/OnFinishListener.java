/*
 * Callback that fragments invoke so that their holder, such as MenuControl, can finish.
 */
package com.ixnomex.dinox.ui.control.main;

public interface OnFinishListener {
    void onFinish();
}
