/*
 * Lazily created singleton that writes JPEG frames held in JpegData to files. createPicture copies
 * the raw encoded bytes as they are, while createThumbnailsPicture decodes them, scales them to
 * 88x72 and re-encodes at quality 100. Both first obtain the target through createNewFile, give up
 * with false if that returns null, and delete the file and return false when writing throws.
 */
package com.ixnomex.dinox.business.createpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnomex.dinox.business.component.play.pc.JpegData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureBusiness implements ICaptureBusiness {
    private static final int THUMBNAIL_PICTURE_HEIGHT = 72;
    private static final int THUMBNAIL_PICTURE_WIDTH = 88;
    private static final int PICTURE_QUALITY = 100;

    private static CaptureBusiness mSingleton;

    private CaptureBusiness() {
    }

    /**
     * Synchronized, so concurrent first callers still get a single shared instance.
     */
    public synchronized static CaptureBusiness getInstance() {
        if (null == mSingleton) {
            mSingleton = new CaptureBusiness();
        }
        return mSingleton;
    }

    @Override
    public boolean createThumbnailsPicture(JpegData jpegData, String filePath) {
        boolean result = false;
        File thumbnailsFile = createNewFile(filePath);
        if (null != thumbnailsFile) {
            // A failed decode yields null here; the compress call then throws inside the try, so
            // the catch deletes the file and result stays false.
            Bitmap bitmap = getThumbailBitmap(jpegData.jpegBuffer, jpegData.jpegSize, jpegData.picWidth, jpegData.picHeight);
            try {
                FileOutputStream fOut = new FileOutputStream(thumbnailsFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fOut);
                fOut.flush();
                fOut.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                thumbnailsFile.delete();
            }
        }
        return result;
    }

    @Override
    public boolean createPicture(JpegData jpegData, String filePath) {
        boolean result = false;
        File picFile = createNewFile(filePath);
        if (null != picFile) {
            try {
                FileOutputStream fOut = new FileOutputStream(picFile);
                // Only the first jpegSize bytes are written, so the buffer may be longer than the
                // image it carries.
                fOut.write(jpegData.jpegBuffer, 0, jpegData.jpegSize);
                fOut.flush();
                fOut.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                picFile.delete();
            }
        }
        return result;
    }

    /**
     * An existing file is returned untouched and is truncated later when FileOutputStream opens
     * it; null comes back only when creation throws IOException, and a false return from
     * createNewFile is not checked.
     */
    private File createNewFile(String filePath) {
        File mTempFile = new File(filePath);
        if (!mTempFile.exists()) {
            try {
                mTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                mTempFile = null;
            }
        }
        return mTempFile;
    }

    private Bitmap getThumbailBitmap(byte[] bitmapByteArray, int bitmapDataLength, int picWidth, int picHeight) {
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        // The area ratio uses integer division before the square root. Example: 1280x720 gives
        // 921600/6336 = 145, sqrt is 12.04, minus 0.5 is 11.54, so the sample size is 11. An 88x72
        // source gives 1, then 0.5, then 0.
        tempOptions.inSampleSize = (int) Math.abs(Math.sqrt(picWidth * picHeight / (THUMBNAIL_PICTURE_WIDTH * THUMBNAIL_PICTURE_HEIGHT)) - 0.5);
        Bitmap bmp = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapDataLength, tempOptions);
        if (null != bmp) {
            // Output is forced to exactly 88x72 with filtering, whatever the source aspect ratio.
            bmp = Bitmap.createScaledBitmap(bmp, THUMBNAIL_PICTURE_WIDTH, THUMBNAIL_PICTURE_HEIGHT, true);
        }
        return bmp;
    }
}
