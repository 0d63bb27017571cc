// Stand-in for android-image-cropper's com.theartofdev.edmodo.cropper.CropImageActivity: the crop
// screen. It loads the image URI from its intent into a CropImageView (layout built in code, with a
// "Crop" button, id android.R.id.button1); the button writes the crop as a JPEG to the cache and
// finishes with RESULT_OK and the file's URI, read back by CropImage.getActivityResult. Back, or an
// image that cannot be read or written, finishes with RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends the plain Activity with a button under the image, unlike the library's crop screen,
 * which is an AppCompatActivity with a crop item in its action bar.
 */
public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this, null);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setId(android.R.id.button1);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndFinish());
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Bitmap bitmap = source == null ? null : decode(source);
        if (bitmap == null) {
            // An unreadable image ends with RESULT_CANCELED here, unlike the library, which
            // returns its own error result code with the exception.
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    private Bitmap decode(Uri uri) {
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private void cropAndFinish() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped != null) {
            File file = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
                }
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
