/*
 * Opens the camera when the surface is created, and again on resume if the surface still exists;
 * it closes the camera on pause or when the surface goes away. Frames come from one-shot preview
 * callbacks. Each frame is decoded on a single background thread while mDecoding holds off further
 * requests, and a failed read asks for another frame after RETRY_DELAY_MILLIS. A successful read
 * closes the camera, hands the text on as routed by the scan type, and finishes.
 */
package com.ixnomex.dinox.ui.control.devices;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.ui.control.ezviz.EZVIZAddDeviceActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The QR code scanner. The camera preview is shown on preview_view and its frames are decoded one
 * at a time with ZXing off the UI thread until a QR code is read. For the type "EZVIZ" (extra
 * "scan_device_qrcode_type") the device serial in the code goes on to EZVIZAddDeviceActivity;
 * otherwise the decoded text is returned as the result extra "two_dimension_code_key".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Milliseconds to wait after an unreadable frame before requesting the next one.
     */
    private static final long RETRY_DELAY_MILLIS = 100;

    private String mScanType;
    private SurfaceView mPreviewView;
    /**
     * Kept because after onPause the surface may still exist, and surfaceCreated will not run
     * again on resume.
     */
    private boolean mHasSurface = false;
    /**
     * Null whenever the camera is closed; onPreviewFrame relies on this to drop late frames.
     */
    private Camera mCamera;
    /**
     * True from handing a frame to the executor until its result is back on the UI thread, so
     * requestPreviewFrame never queues a second frame.
     */
    private boolean mDecoding = false;
    /**
     * A single thread, so decodes run one at a time.
     */
    private final ExecutorService mDecodeExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler();

    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            requestPreviewFrame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        mScanType = getIntent().getStringExtra(DeviceConstant.SCAN_DEVICE_QRCODE_TYPE);
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
        mPreviewView.getHolder().addCallback(this);
        findViewById(R.id.capture_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasSurface) {
            openCamera(mPreviewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDecodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        closeCamera();
    }

    /** A device without a usable camera closes the scanner. */
    private void openCamera(SurfaceHolder holder) {
        // Both surfaceCreated and onResume may call this; the second call does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (mCamera == null) {
                finish();
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when the camera lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Only the on-screen preview turns; the bytes given to onPreviewFrame keep the
                // sensor's orientation.
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            requestPreviewFrame();
        } catch (Exception e) {
            closeCamera();
            finish();
        }
    }

    private void closeCamera() {
        // Cancels a pending retry so it cannot reach a released camera.
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestPreviewFrame() {
        if (mCamera != null && !mDecoding) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames arriving after close or destroy are ignored, and mDecoding stays false.
        if (data == null || mCamera == null || mDecodeExecutor.isShutdown()) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set before the task is queued, so no further frame is requested until this one has a
        // result.
        mDecoding = true;
        mDecodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (text != null) {
                            handleDecode(text);
                        } else {
                            // After a failed read, the next frame is asked for only after a short
                            // pause.
                            mHandler.postDelayed(mRequestFrame, RETRY_DELAY_MILLIS);
                        }
                    }
                });
            }
        });
    }

    /** Reads a QR code from a preview frame (NV21: its first width*height bytes are the luminance). */
    static String decode(byte[] data, int width, int height) {
        // A frame shorter than its luminance plane counts as unreadable; for example, 640x480
        // needs at least 307200 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Uses the whole frame, with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void handleDecode(String text) {
        closeCamera();
        if (DeviceConstant.EZVIZ.equals(mScanType)) {
            Intent intent = new Intent(this, EZVIZAddDeviceActivity.class);
            // The serial is passed under the extra named by DeviceConstant.EZVIZ.
            intent.putExtra(DeviceConstant.EZVIZ, getSerial(text));
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra(DeviceConstant.TWO_DIMENSION_CODE_KEY, text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /** The serial is the first line of the code that is not a web address. */
    static String getSerial(String text) {
        // Splitting on runs of CR and LF drops blank lines in the middle. For "\n  AB12 \nCD34",
        // the empty first piece is skipped and "AB12" is returned.
        for (String line : text.split("[\\r\\n]+")) {
            String value = line.trim();
            String lower = value.toLowerCase();
            if (value.length() > 0 && !lower.contains("://") && !lower.startsWith("www.")) {
                return value;
            }
        }
        // With no qualifying line, the whole text is returned trimmed, which may be empty.
        return text.trim();
    }
}
