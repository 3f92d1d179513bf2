/*
 * Drives the scan screen's album path from end to end. A QR image is generated with ZXing, saved
 * as a PNG, and served as the only image of a media store provider. With camera and image
 * permissions granted, the activity fills its album list. A click on the list's only item must
 * make the activity decode the image and finish with RESULT_OK and the encoded text in its result
 * extra.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelbelia.Wait;
import com.pelbelia.common.activity.ScanNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanNewActivityTest {

    /**
     * Static so that the provider, which Robolectric creates itself, can open the file the test
     * writes.
     */
    static File sImage;

    /**
     * Every query gets the same single image row, id 42 with a PNG type, and every open returns
     * the test's image read-only, so the album sees one picture whatever it asks for.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE});
            c.addRow(new Object[]{42L, "image/png"});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The override declares no checked exception, so a FileNotFoundException from open
                // is rethrown unchecked.
                return ParcelFileDescriptor.open(sImage, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void albumQrImageFinishesWithItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 300 by 300 module matrix is copied pixel by pixel: set modules become opaque black
        // and the rest opaque white.
        BitMatrix m = new QRCodeWriter().encode("https://shop.example/item/7", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        sImage = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(sImage)) {
            // PNG is lossless, so the decoder later sees exactly these pixels.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering under the media store authority routes the activity's image queries and file
        // opens to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);

        ActivityController<ScanNewActivity> controller = Robolectric.buildActivity(ScanNewActivity.class).setup().visible();
        ScanNewActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rv_album);
        // The list fills asynchronously; a count of one matches the single row the provider
        // returns.
        Wait.until(() -> rv.getAdapter().getItemCount() == 1);
        // A visible authorised album view shows that the granted-permission branch was taken.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.album_authed).getVisibility());
        // The RecyclerView is measured and laid out by hand at a fixed size, so that position 0
        // has a bound view holder to click; without a layout pass the lookup returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://shop.example/item/7", shadowOf(activity).getResultIntent().getStringExtra(ScanNewActivity.EXTRA_RESULT));
        // The list keeps its items after the result is set.
        assertTrue(rv.getAdapter().getItemCount() > 0);
    }
}
