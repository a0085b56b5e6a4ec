// Stand-in for android-image-cropper's CropImageActivity (not served): hands back the picked image
// uncropped, copied to the output URI when the caller gave one.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Returns the source image as the crop result.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        Uri result = source;
        int code = RESULT_OK;
        if (source == null) {
            code = RESULT_CANCELED;
        } else if (output != null) {
            try (InputStream in = getContentResolver().openInputStream(source);
                 OutputStream out = getContentResolver().openOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                result = output;
            } catch (Exception e) {
                code = RESULT_CANCELED;
            }
        }
        setResult(code, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        finish();
    }
}
