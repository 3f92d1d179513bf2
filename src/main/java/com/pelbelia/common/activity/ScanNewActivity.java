/*
 * Runs a barcode scanner screen that reports the first decoded text to its caller. The camera view
 * decodes frames continuously, and a bottom album panel lists recent device images; tapping one
 * decodes it on a worker thread. Both paths end in finishWithResult, and a shared consumed flag
 * ensures only one result is delivered. The scan frame and scan-line animation are sized only once
 * the window has focus, because views are measured by then. Album loading and panel expand or
 * collapse are gated by the storage-permission flag, while camera start is gated by the
 * camera-permission flag.
 */
package com.pelbelia.common.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.pelbelia.common.R;
import com.pelbelia.common.adapter.ScanAlbumAdapter;
import com.pelbelia.common.bean.ScanAlbumBean;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.widget.AlbumPanelView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 新扫一扫界面
 * - 使用 zxing-android-embedded 的 BarcodeView 做实时识别
 * - 底部相册面板：拖拽展开/收起（6 行），收起 1 行
 * - 相机权限 + 相册权限完整链路
 */
public class ScanNewActivity extends Activity {

    private static final String TAG = "ScanNewActivity";
    /**
     * Intent extra key under which the decoded text is returned with RESULT_OK.
     */
    public static final String EXTRA_RESULT = "SCAN_RESULT";

    /**
     * Request codes that onRequestPermissionsResult matches to tell camera replies from storage
     * replies.
     */
    private static final int REQ_CAMERA = 1001;
    private static final int REQ_STORAGE = 1002;
    /**
     * Serves as the grid span and as the per-row multiplier for the collapsed item count, which is
     * 4 × 1 = 4 thumbnails.
     */
    private static final int ALBUM_COLUMN = 4;
    private static final int ALBUM_COLLAPSED_ROW = 1;
    private static final int ALBUM_EXPANDED_ROW = 6;
    private static final int ALBUM_ROW_HEIGHT_DP = 94;// 每行高度（dp）

    // 视图
    private BarcodeView mBarcodeView;
    private ImageView mIvScanLine;
    private ImageView mBtnBack;
    private View mTipContainer;
    private View mAlbumPanel;
    private View mAlbumHeader;
    private ImageView mIvAlbumArrow;
    private View mAlbumNoAuth;
    private View mAlbumAuthed;
    private RecyclerView mRvAlbum;
    private TextView mBtnOpenAlbum;

    // 扫描线动画
    private ValueAnimator mScanAnimator;

    // 相册
    private final List<ScanAlbumBean> mAlbumList = new ArrayList<>();
    private ScanAlbumAdapter mAlbumAdapter;
    /**
     * Current panel state, flipped by the header toggle and forced by expand or collapse; it is
     * pushed to AlbumPanelView through updateAlbumPanelExpanded.
     */
    private boolean mAlbumExpanded = false;

    // 状态
    private boolean mCameraGranted = false;
    private boolean mStorageGranted = false;
    /**
     * Set only after query results are posted to the UI thread, so later grants skip a reload once
     * the list has arrived.
     */
    private boolean mAlbumLoaded = false;
    /**
     * Once true, both camera and album results are ignored; finish() also sets it so results
     * arriving during finishing are dropped.
     */
    private boolean mResultConsumed = false;

    // 屏幕 / 面板尺寸
    private int mAlbumMaxHeight = 0;
    /**
     * Scan-line image height divided by width, used to size the line at the frame width without
     * distortion.
     */
    private float mScanLineAspect = 0.33f; // 默认值，onCreate 里覆盖

    // 扫描框 / 扫描线位置（像素）
    private int mScanRectLeft;
    private int mScanRectTop;
    private int mScanRectSize;

    // ================================================================
    // 生命周期
    // ================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_new);
        initView();
        // The decoder is configured before the permission check, because a granted camera resumes
        // the view immediately.
        initBarcodeView();
        checkCameraPermission();
        checkStoragePermissionOnEnter();

        // 仅读文件头获取实际宽高比，不全量解码
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.scanline, opts);
        // outWidth stays non-positive when the bounds read fails, so the 0.33 default is kept
        // instead of dividing by zero.
        if (opts.outWidth > 0) {
            mScanLineAspect = (float) opts.outHeight / opts.outWidth;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, and each call rebuilds the animator from the current view
            // size; the animator start cancels any running one.
            positionScanFrame();
            // 相册面板最大高度：6 行
            if (mAlbumMaxHeight <= 0) {
                // Six rows of 94dp; at density 3, dp(94) is 282, giving 1692 px.
                mAlbumMaxHeight = dp(ALBUM_ROW_HEIGHT_DP) * ALBUM_EXPANDED_ROW;
            }
        }
    }

    // ================================================================
    // 视图初始化
    // ================================================================

    private void initView() {
        mBarcodeView = findViewById(R.id.barcode_view);
        mIvScanLine = findViewById(R.id.iv_scan_line);
        mBtnBack = findViewById(R.id.btn_back);
        mTipContainer = findViewById(R.id.tip_container);
        mAlbumHeader = findViewById(R.id.album_header);
        mAlbumPanel = findViewById(R.id.album_panel);
        mIvAlbumArrow = findViewById(R.id.iv_album_arrow);
        mAlbumNoAuth = findViewById(R.id.album_no_auth);
        mAlbumAuthed = findViewById(R.id.album_authed);
        mRvAlbum = findViewById(R.id.rv_album);
        mBtnOpenAlbum = findViewById(R.id.btn_open_album);

        // Goes through the overridden finish(), which marks the result consumed.
        mBtnBack.setOnClickListener(v -> finish());
        mAlbumHeader.setOnClickListener(v -> toggleAlbumPanel());

        // Drag gestures are wired only when the panel is the custom AlbumPanelView, while header
        // taps work for any view type.
        if (mAlbumPanel instanceof AlbumPanelView) {
            AlbumPanelView panelView = (AlbumPanelView) mAlbumPanel;
            panelView.setScrollTarget(mRvAlbum);
            // Starts the panel in sync with the collapsed default, and gives it the RecyclerView
            // to coordinate scrolling with drags.
            panelView.setExpanded(mAlbumExpanded);
            panelView.setGestureListener(new AlbumPanelView.OnGestureListener() {
                @Override
                public void onExpand() {
                    expandAlbumPanel();
                }

                @Override
                public void onCollapse() {
                    collapseAlbumPanel();
                }
            });
        }
        mBtnOpenAlbum.setOnClickListener(v -> checkStoragePermissionAndOpen());

        mAlbumAdapter = new ScanAlbumAdapter(mAlbumList);
        // A tapped thumbnail is decoded from its content Uri, and a successful decode ends the
        // screen.
        mAlbumAdapter.setOnItemClickListener((bean, position) -> decodeImageFromUri(bean.getUri()));
        mRvAlbum.setLayoutManager(new GridLayoutManager(this, ALBUM_COLUMN));
        mRvAlbum.setAdapter(mAlbumAdapter);
    }

    // ================================================================
    // BarcodeView 初始化（持续解码模式）
    // ================================================================

    private void initBarcodeView() {
        // Live scanning accepts QR and common 1D formats, whereas album decoding in decodeUri
        // looks for QR only.
        EnumSet<BarcodeFormat> formats = EnumSet.of(
                BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E
        );
        mBarcodeView.setDecoderFactory(new DefaultDecoderFactory(formats));
        mBarcodeView.getCameraSettings().setContinuousFocusEnabled(true);
        // Continuous mode can report results on many frames, so handleDecodeResult relies on the
        // consumed flag to act once.
        mBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                handleDecodeResult(result);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // ignore
            }
        });
    }

    // ================================================================
    // 扫描框 & 扫描线动画
    // ================================================================

    private void positionScanFrame() {
        if (mBarcodeView == null) return;
        int vw = mBarcodeView.getWidth();
        int vh = mBarcodeView.getHeight();
        // Before layout the view is 0×0; this returns early, and the next focus change or resume
        // retries.
        if (vw == 0 || vh == 0) return;

        // 扫描框：边长为视图短边的 65%，水平居中，Y 中心在视图高 42% 处
        mScanRectSize = (int) (Math.min(vw, vh) * 0.65f);
        // Example: a 1080×2160 view gives size 702, left 540 − 351 = 189, and top 907 − 351 = 556.
        mScanRectLeft = vw / 2 - mScanRectSize / 2;
        mScanRectTop = (int) (vh * 0.42f) - mScanRectSize / 2;

        // 按 drawable 实际像素比例设置扫描线高度，不裁剪不拉伸
        int lineH = (int) (mScanRectSize * mScanLineAspect);

        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) mIvScanLine.getLayoutParams();
        lp.width = mScanRectSize;
        lp.height = lineH;
        lp.leftMargin = mScanRectLeft;
        lp.topMargin = mScanRectTop;
        mIvScanLine.setLayoutParams(lp);

        // 提示区放在扫描框下方
        int tipTop = mScanRectTop + mScanRectSize;
        int tipBottomSpace = vh - tipTop;
        // Falls back to 90dp when the tip view is not measured yet.
        int tipHeight = mTipContainer.getHeight() > 0 ? mTipContainer.getHeight() : dp(90);
        FrameLayout.LayoutParams tlp =
                (FrameLayout.LayoutParams) mTipContainer.getLayoutParams();
        // Example at density 3 on a 2160-pixel-high view: space below the frame is 2160 − 1258 =
        // 902, and 902 − 270 − 48 − 150 = 434. The result is clamped to 0 on short screens.
        tlp.bottomMargin = Math.max(0, tipBottomSpace - tipHeight - dp(16) - dp(50));
        mTipContainer.setLayoutParams(tlp);

        startScanAnimator();
    }

    private void startScanAnimator() {
        if (mScanAnimator != null && mScanAnimator.isRunning()) {
            mScanAnimator.cancel();
        }
        int endY = Math.max(0, mScanRectSize - (int) (mScanRectSize * mScanLineAspect));
        mScanAnimator = ValueAnimator.ofInt(0, endY);
        mScanAnimator.setDuration(2400);
        // REVERSE with INFINITE repeats makes the line sweep down and back up every 2400 ms until
        // it is cancelled.
        mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScanAnimator.setInterpolator(new LinearInterpolator());
        mScanAnimator.addUpdateListener(anim -> {
            int dy = (int) anim.getAnimatedValue();
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) mIvScanLine.getLayoutParams();
            // The offset is added to mScanRectTop on each frame, so a new frame position takes
            // effect at the next positionScanFrame.
            lp.topMargin = mScanRectTop + dy;
            mIvScanLine.setLayoutParams(lp);
        });
        mScanAnimator.start();
    }

    private void stopScanAnimator() {
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
            // Nulling the animator tells onResume to rebuild it through positionScanFrame instead
            // of restarting it.
            mScanAnimator = null;
        }
    }

    // ================================================================
    // 权限处理
    // ================================================================

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            mCameraGranted = true;
            // When permission is already held, the camera starts right away; otherwise startCamera
            // waits for the permission callback.
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
        }
    }

    private void startCamera() {
        mBarcodeView.resume();
    }

    private boolean hasStoragePermission() {
        // From API 33, image access uses READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Runs on entry and never requests permission: without it, the panel only shows the no-auth
     * view, and the request happens when the open button is pressed.
     */
    private void checkStoragePermissionOnEnter() {
        if (hasStoragePermission()) {
            onStorageGranted();
        } else {
            mAlbumAuthed.setVisibility(View.GONE);
            mAlbumNoAuth.setVisibility(View.VISIBLE);
        }
    }

    private void checkStoragePermissionAndOpen() {
        if (hasStoragePermission()) {
            onStorageGranted();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQ_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_STORAGE);
            }
        }
    }

    /**
     * Shared by the initial check, the open button and the permission callback; it loads the album
     * at most until the first load completes, then collapses the panel to one row.
     */
    private void onStorageGranted() {
        mStorageGranted = true;
        mAlbumNoAuth.setVisibility(View.GONE);
        mAlbumAuthed.setVisibility(View.VISIBLE);
        if (!mAlbumLoaded) {
            loadAlbumImages();
        }
        collapseAlbumPanel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        // Only the first entry of grantResults is read, because each request asks for a single
        // permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCameraGranted = true;
                startCamera();
            } else {
                // Denying the camera ends the screen, since live scanning is not possible without
                // it.
                ToastUtil.show(R.string.scan_new_camera_permission_denied);
                finish();
            }
        } else if (requestCode == REQ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStorageGranted();
            } else {
                // A storage denial keeps the screen open, and the panel stays in its no-auth
                // state.
                ToastUtil.show(R.string.scan_new_storage_permission_denied);
            }
        }
    }

    // ================================================================
    // 相册加载
    // ================================================================

    private void loadAlbumImages() {
        // The MediaStore query runs off the UI thread; the shared list and the adapter are touched
        // only in the runOnUiThread block.
        new Thread(() -> {
            final List<ScanAlbumBean> images = queryRecentImages();
            runOnUiThread(() -> {
                mAlbumList.clear();
                mAlbumList.addAll(images);
                mAlbumAdapter.notifyDataSetChanged();
                mAlbumLoaded = true;
            });
        }).start();
    }

    private List<ScanAlbumBean> queryRecentImages() {
        List<ScanAlbumBean> result = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.MIME_TYPE
        };
        // Newest images come first, so the collapsed row shows the four most recent.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        Cursor cursor = null;
        try {
            cursor = cr.query(collection, projection, null, null, sortOrder);
            if (cursor != null) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int mimeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    String mime = cursor.getString(mimeIndex);
                    // Rows with an empty MIME type are kept, and only non-image types are dropped.
                    if (TextUtils.isEmpty(mime) || mime.startsWith("image/")) {
                        Uri uri = Uri.withAppendedPath(collection, String.valueOf(id));
                        result.add(new ScanAlbumBean(uri, mime));
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the images collected so far are still returned and the cursor is
            // closed in finally.
            L.e(TAG, "queryRecentImages: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ================================================================
    // 相册面板展开/收起
    // ================================================================

    private void toggleAlbumPanel() {
        // The flag is flipped before the permission branch, so the no-auth prompt visibility
        // follows the same toggle state.
        mAlbumExpanded = !mAlbumExpanded;
        if (!mStorageGranted) {
            mAlbumAuthed.setVisibility(View.GONE);
            mAlbumNoAuth.setVisibility(mAlbumExpanded ? View.VISIBLE : View.GONE);
            mIvAlbumArrow.setImageResource(
                    mAlbumExpanded
                            ? R.drawable.ic_scan_arrow_up
                            : R.drawable.ic_scan_arrow_down);
            return;
        }
        if (mAlbumExpanded) {
            expandAlbumPanel();
        } else {
            collapseAlbumPanel();
        }
    }

    private void expandAlbumPanel() {
        // Expansion is ignored without storage permission, and this includes drags from the panel
        // gesture listener.
        if (!mStorageGranted) return;
        mAlbumExpanded = true;
        updateAlbumPanelExpanded();
        mAlbumNoAuth.setVisibility(View.GONE);
        mAlbumAuthed.setVisibility(View.VISIBLE);
        mIvAlbumArrow.setImageResource(R.drawable.ic_scan_arrow_up);

        mRvAlbum.setNestedScrollingEnabled(true);

        if (mAlbumMaxHeight > 0) {
            View rv = mRvAlbum;

            // 收起时 RV 高度 = 1 行
            int startH = dp(ALBUM_ROW_HEIGHT_DP) * ALBUM_COLLAPSED_ROW;
            int curH = rv.getHeight();
            // When the list is not laid out yet, the animation starts from the one-row height.
            if (curH <= 0) curH = startH;

            mAlbumAdapter.setShowCount(Integer.MAX_VALUE);

            ViewGroup.LayoutParams selfLp = rv.getLayoutParams();
            // The current height is pinned as a fixed value before animating, so the animation
            // starts from what is on screen rather than from a wrap or match size.
            selfLp.height = curH;
            rv.setLayoutParams(selfLp);

            animateAlbumHeight(curH, mAlbumMaxHeight);
        } else {
            mAlbumAdapter.setShowCount(Integer.MAX_VALUE);
        }
    }

    private void collapseAlbumPanel() {
        if (!mStorageGranted) return;
        mAlbumExpanded = false;
        updateAlbumPanelExpanded();
        mAlbumNoAuth.setVisibility(View.GONE);
        mAlbumAuthed.setVisibility(View.VISIBLE);
        mIvAlbumArrow.setImageResource(R.drawable.ic_scan_arrow_down);

        int curH = mRvAlbum.getHeight();
        // An unmeasured list is assumed to be fully expanded and animates down to one row.
        if (curH <= 0) curH = mAlbumMaxHeight;
        int targetH = dp(ALBUM_ROW_HEIGHT_DP) * ALBUM_COLLAPSED_ROW;

        // Limits the adapter to one row of 4 items, so the collapsed strip does not hold the full
        // list.
        mAlbumAdapter.setShowCount(ALBUM_COLUMN * ALBUM_COLLAPSED_ROW);

        ViewGroup.LayoutParams selfLp = mRvAlbum.getLayoutParams();
        selfLp.height = curH;
        mRvAlbum.setLayoutParams(selfLp);

        animateAlbumHeight(curH, targetH);
    }

    private void updateAlbumPanelExpanded() {
        if (mAlbumPanel instanceof AlbumPanelView) {
            ((AlbumPanelView) mAlbumPanel).setExpanded(mAlbumExpanded);
        }
    }

    private void animateAlbumHeight(int fromH, int toH) {
        // Equal heights start no animator, which avoids a zero-length animation.
        if (fromH == toH) return;
        ValueAnimator animator = ValueAnimator.ofInt(fromH, toH);
        animator.setDuration(260);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(anim -> {
            // Each frame rewrites the list's fixed height; the 260 ms decelerating curve slows the
            // motion near the target.
            int h = (int) anim.getAnimatedValue();
            ViewGroup.LayoutParams lp = mRvAlbum.getLayoutParams();
            lp.height = h;
            mRvAlbum.setLayoutParams(lp);
        });
        animator.start();
    }

    // ================================================================
    // 扫码结果处理
    // ================================================================

    private void handleDecodeResult(BarcodeResult result) {
        if (mResultConsumed) return;
        // Callback results with no text are ignored, and scanning continues.
        if (result == null || result.getText() == null) return;
        finishWithResult(result.getText());
    }

    // ================================================================
    // 相册图片解码
    // ================================================================

    private void decodeImageFromUri(final Uri uri) {
        new Thread(() -> {
            String decoded = decodeUri(uri);
            runOnUiThread(() -> {
                // Both an empty and a null decode show the failure toast; the screen stays open
                // for another try.
                if (!TextUtils.isEmpty(decoded)) {
                    finishWithResult(decoded);
                } else {
                    ToastUtil.show(R.string.scan_new_decode_failed);
                }
            });
        }).start();
    }

    private String decodeUri(Uri uri) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            if (is == null) return null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // The first pass reads only the dimensions, which consumes the stream, so a second
            // stream is opened for the real decode.
            BitmapFactory.decodeStream(is, null, opt);
            try {
                is.close();
            } catch (Exception ignored) {
            }

            int maxSide = Math.max(opt.outWidth, opt.outHeight);
            int sampleSize = 1;
            // Halves the image until its long side is at most 1600 px; for example, a 4000-pixel
            // side gives 2000 and then 1000, so the sample size is 4. A failed bounds read leaves
            // maxSide negative and the sample size at 1.
            while (maxSide / sampleSize > 1600) {
                sampleSize *= 2;
            }

            BitmapFactory.Options opt2 = new BitmapFactory.Options();
            opt2.inSampleSize = sampleSize;
            is = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt2);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (bitmap == null) return null;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Copies ARGB pixels row by row, with the stride equal to width, into the luminance
            // source that ZXing binarizes.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource src = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(src));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            List<BarcodeFormat> formats = Arrays.asList(
                    BarcodeFormat.QR_CODE
            );
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            try {
                // decodeWithState reuses the hints set on this reader; NotFoundException means no
                // QR code was found, which is reported as null.
                return reader.decodeWithState(bb).getText();
            } catch (NotFoundException e) {
                return null;
            } finally {
                // The bitmap is recycled on every path after the decode attempt, since its pixels
                // were already copied.
                bitmap.recycle();
            }
        } catch (Exception e) {
            // I/O or decode errors are logged and end as null, which makes the caller show the
            // failure toast.
            L.e(TAG, "decodeUri error: " + e.getMessage());
        }
        return null;
    }

    // ================================================================
    // 结束 & 返回
    // ================================================================

    private void finishWithResult(String result) {
        if (mResultConsumed) return;
        mResultConsumed = true;
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // ================================================================
    // 生命周期回调
    // ================================================================

    @Override
    protected void onResume() {
        super.onResume();
        // The camera resumes only after permission was granted, because resuming earlier would
        // open a camera the app may not use.
        if (mCameraGranted) {
            mBarcodeView.resume();
        }
        if (mScanAnimator == null) {
            // A null animator means it was stopped in onPause or never built, so it is rebuilt
            // from measured sizes; this is a no-op if the view has no size yet.
            positionScanFrame();
        } else {
            mScanAnimator.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScanAnimator();
        // Pausing releases the camera while the screen is not visible, and the scan-line animator
        // is discarded.
        if (mBarcodeView != null) mBarcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScanAnimator();
        // pauseAndWait is the blocking form of pause, used here as the screen is destroyed.
        if (mBarcodeView != null) mBarcodeView.pauseAndWait();
    }

    @Override
    public void finish() {
        // Setting the flag here means any camera or album result that arrives during or after
        // finishing is ignored.
        mResultConsumed = true;
        super.finish();
    }

    private int dp(int dpValue) {
        // Adds 0.5 to round to the nearest pixel; for example, 94dp at density 2.75 is 258.5 +
        // 0.5, which gives 259.
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
    }
}
