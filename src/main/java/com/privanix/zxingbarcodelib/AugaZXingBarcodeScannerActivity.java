package com.privanix.zxingbarcodelib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;

import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes one picture with the camera app and decodes the barcode in it with ZXing. A found barcode
 * is thrown as the barcodeScannerResult hook (which SayUI hands to the barcode question);
 * a cancelled picture, a refused camera permission or a picture without a barcode just return
 * to the question.
 */
public class AugaZXingBarcodeScannerActivity extends Activity {

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_TAKE_PICTURE = 2;
    // Pictures are scaled down to about this many pixels on their long side before decoding.
    private static final int DECODE_SIZE = 1600;

    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "barcode_scan.jpg");
        if (savedInstanceState == null) {
            // The manifest declares CAMERA, so the camera app may only be used once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            finish();
        }
    }

    private void takePicture() {
        Uri pictureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", pictureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_OK) {
            Result result = decode(pictureFile);
            pictureFile.delete();
            if (result != null) {
                Map<String, Object> hookData = new HashMap<>();
                hookData.put("scanned_barcode_text", result.getText());
                hookData.put("scanned_barcode_format", result.getBarcodeFormat().name());
                Re4ctorApplication.currentApp.getController().getHookManager().throwHook("barcodeScannerResult", hookData);
            }
        }
        finish();
    }

    /**
     * Returns null when the picture cannot be read or holds no barcode that ZXing finds.
     */
    private Result decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            Console.println("Could not read the barcode picture " + file);
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            Console.println("No barcode found in the picture");
            return null;
        }
    }
}
