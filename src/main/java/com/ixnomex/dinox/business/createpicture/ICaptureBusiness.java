/*
 * Contract for writing a JpegData frame to a file path, either whole or as a thumbnail.
 */
package com.ixnomex.dinox.business.createpicture;

import com.ixnomex.dinox.business.component.play.pc.JpegData;

public interface ICaptureBusiness {
    boolean createThumbnailsPicture(JpegData jpegData, String filePath);

    boolean createPicture(JpegData jpegData, String filePath);
}
