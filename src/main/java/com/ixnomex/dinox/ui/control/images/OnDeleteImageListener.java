package com.ixnomex.dinox.ui.control.images;

/**
 * Told when the user confirms the delete-images dialog.
 */
public interface OnDeleteImageListener {
    /**
     * Called after the user confirms; ImagesViewActivity deletes the image shown.
     */
    void onDeleteImage();
}
