/*
 * Scans a barcode or QR code with the camera and returns its text to the caller. The lifecycle and
 * surface callbacks all go through openCamera, which starts the preview only when the surface
 * holder is known, the camera permission callback has run and no camera is open yet; onPause and
 * surfaceDestroyed release it again. onPreviewFrame hands at most one frame at a time to a single
 * background thread, and the result comes back on the UI thread, which clears the busy flag and
 * finishes with the code when one was found.
 */
package com.fenlalia.app.widget.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.yanzhenjie.permission.Action;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the barcode of a rice bag for the caller: the camera's preview frames are decoded with
 * zxing until one holds a code, then the screen finishes with RESULT_OK and the code in the String
 * extra "data"; back gives RESULT_CANCELED.
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * Name of the String extra the caller reads in onActivityResult.
     */
    private static final String RESULT_KEY = "data";

    /**
     * Shared by every decode and used only on the decoder thread; its hints are set in onCreate,
     * before any frame can arrive.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /** One frame is decoded at a time, off the main thread; frames coming meanwhile are skipped. */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * True from the moment a frame is queued until its UI-thread callback runs, so at most one
     * frame is being decoded at any time.
     */
    private boolean decoding;
    /**
     * Set only by the permission callback; until then openCamera returns at once.
     */
    private boolean cameraAllowed;
    /** The preview's holder while its surface is there. */
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Read when the camera opens; decode needs it to know how to read the frame's bytes.
     */
    private Camera.Size previewSize;

    public static void openBarCode(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, QrCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        TextView tv_title = getView(R.id.tv_title);
        tv_title.setText("扫描条形码");
        getView(R.id.iv_back).setOnClickListener(this);
        // The format list limits what the reader tries. TRY_HARDER spends more time on each frame
        // in return for finding more codes.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        SurfaceView sv_preview = getView(R.id.sv_preview);
        // The callback is registered before the permission is checked, so whichever of
        // surfaceChanged and the permission callback comes last is the one that opens the camera.
        sv_preview.getHolder().addCallback(this);
        PermissionUtils.checkPermission(this, Manifest.permission.CAMERA, new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                cameraAllowed = true;
                openCamera();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera after onPause closed it; openCamera returns at once while the surface
        // or the permission is still missing.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        // Discards any queued decode and interrupts the running one, so the thread does not
        // outlive the screen.
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared first, so a later openCamera call cannot bind a surface that is
        // gone.
        this.holder = null;
        closeCamera();
    }

    /** Starts the preview once the surface is there and the camera may be used. */
    private void openCamera() {
        if (camera != null || holder == null || !cameraAllowed) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only where the camera supports it; otherwise the camera
            // keeps its default focus mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            previewSize = parameters.getPreviewSize();
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // This turns only the on-screen preview; the frame bytes keep the camera's own
            // orientation, which is why decode also tries a turned copy.
            camera.setDisplayOrientation(portrait ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Releases whatever was opened before the failure, leaving camera null so a later call
            // can try again.
            closeCamera();
            ToastUtils.showToast(this, "无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first, so no frame is delivered for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || isFinishing()) {
            return;
        }
        decoding = true;
        // The size is taken now, so the task keeps the size that was in force when this frame was
        // queued.
        final Camera.Size size = previewSize;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String code = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        // A code that arrives after the screen has begun finishing is dropped.
                        if (code != null && !isFinishing()) {
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_KEY, code);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * The code in the frame's luminance (Y) plane, read as the camera gives it and turned a quarter
     * (bars across an upright phone run down the camera's frame), or null when there is none.
     */
    private String decode(byte[] data, int width, int height) {
        // Turns the Y plane a quarter clockwise. With width 4 and height 2, pixel (x=0, y=0) lands
        // at index 0*2+2-1-0 = 1, which is row 0, last column of the new 2-wide, 4-high image.
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        // The frame as it is comes first, then the turned copy, whose width and height are
        // swapped.
        LuminanceSource[] sources = {
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false),
                new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false)};
        for (LuminanceSource source : sources) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                // no code this way round
            } finally {
                // Clears the reader's state after each try, so one attempt cannot affect the next.
                reader.reset();
            }
        }
        // In that case the UI callback only clears the busy flag, and the next frame is tried.
        return null;
    }
}
