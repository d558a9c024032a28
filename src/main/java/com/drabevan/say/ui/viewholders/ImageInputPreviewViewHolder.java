/*
 * Shows one picked image as a preview with a delete button. bind decodes a downscaled, upright
 * thumbnail from the image's content URI and shows it. Tapping the image opens it in a preview
 * dialog. Delete removes the image from the model, revalidates the answer and drops the row from
 * the adapter. Decoding opens the URI three times: once for the bounds, once for the pixels and
 * once for the EXIF orientation.
 */
package com.drabevan.say.ui.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIImageInputAdapter;
import com.drabevan.say.ui.controllers.SayUIImageInputViewController;
import com.drabevan.say.ui.fragments.SayUIImagePreviewDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIImageInputInterface;
import com.drabevan.say.ui.items.ImageInputItem;

import java.io.IOException;
import java.io.InputStream;

public class ImageInputPreviewViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG  = "ImageInputPreviewViewHolder";

    private final ImageView image;
    private final Button deleteButton;

    /**
     * Must be a SayUIImageInputAdapter, since the delete handler casts it to call removeItem.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final SayUIImageInputInterface model;
    private final SayUIImageInputViewController controller;

    public ImageInputPreviewViewHolder(View itemView, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SayUIImageInputInterface model, SayUIImageInputViewController controller) {
        super(itemView);
        image = itemView.findViewById(R.id.preview_image);
        deleteButton = itemView.findViewById(R.id.delete_button);

        this.adapter = adapter;
        this.model = model;
        this.controller = controller;
    }

    /**
     * Decoding runs synchronously here. If it fails, the thumbnail is null, the image view is
     * cleared and the dialog is handed null as well.
     */
    public void bind(ImageInputItem item) {
        Bitmap thumbnail = getThumbnail(item.getImageUri());

        image.setImageBitmap(thumbnail);

        image.setOnClickListener(view -> {
            String done = model.getStyleString("sayui-toolbar-done", "DONE");
            // Requires the model's root activity to be an AppCompatActivity so its support
            // fragment manager can be reached.
            FragmentManager fm = ((AppCompatActivity)model.getRootActivity()).getSupportFragmentManager();
            SayUIImagePreviewDialogFragment.newInstance(thumbnail, done).show(fm, "SayUIImagePreviewDialogFragment");
        });

        // The model loses the image before validateAnswer runs, so validation sees the reduced
        // set. The row position is read at click time because earlier deletions can shift it.
        deleteButton.setOnClickListener(view -> {
            model.removeImage(item.getImageUri().getPath());
            controller.validateAnswer();
            ((SayUIImageInputAdapter)adapter).removeItem(getAdapterPosition());
        });
    }

    /**
     * The first pass with inJustDecodeBounds only reads the size, so a fresh stream must be opened
     * for the real decode.
     */
    private Bitmap getThumbnail(Uri uri) {
        Bitmap img = null;

        InputStream input = null;
        try {
            input = model.getRootActivity().getContentResolver().openInputStream(uri);

            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();
            int originalWidth = onlyBoundsOptions.outWidth;
            int originalHeight = onlyBoundsOptions.outHeight;

            int width = getScreenWidth(itemView.getContext());
            int height = getScreenHeight(itemView.getContext());
            int k = 1;
            // The sample size is the smaller of the two rounded ratios, so the image shrinks only
            // as far as both sides allow. For a 4000x3000 image on a 1000x2000 screen the ratios
            // round to 4 and 2, giving k = 2. A rounded ratio of 0 decodes at full size, because
            // the decoder treats values below 1 as 1.
            if ((originalWidth > width) || (originalHeight > height)) {
                int roundedWidth = Math.round((float) originalWidth / (float) width);
                int roundedHeight = Math.round((float) originalHeight / (float) height);
                k = Math.min(roundedWidth, roundedHeight);
            }

            input = model.getRootActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = k;// 1 / scale of the image
            bitmapOptions.inJustDecodeBounds = false;

            img = BitmapFactory.decodeStream(input, null, bitmapOptions);
            input.close();

            int orientationDegrees = getOrientationInDegrees(uri);
            // Rotation is applied after decoding, so it works on the smaller bitmap. createBitmap
            // with filtering returns a new, rotated copy.
            if (orientationDegrees > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientationDegrees);

                img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
            }

        } catch (IOException exception) {
            // Any read failure yields null instead of a partial result.
            Log.e(TAG, "Could not create a thumbnail for the image.");
            img = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException exception) {
                Log.w(TAG, "Could not close the image input stream.", exception);
            }
        }

        return img;
    }

    /**
     * Only the three plain rotation tags map to degrees. Normal, undefined, missing and mirrored
     * orientations all give 0, and so does a failed read.
     */
    public int getOrientationInDegrees(Uri uri) {
        int degrees = 0;
        InputStream input = null;
        try {
            input = model.getRootActivity().getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(input);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            input.close();

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException exception) {
            Log.e(TAG, "Could not get the orientation of the image file.");
            degrees = 0;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException exception) {
                Log.w(TAG, "Could not close the image input stream.");
            }
        }

        return degrees;

    }

    /**
     * Both screen sizes come from the default display's metrics in pixels and serve as the target
     * box for the thumbnail's sample size.
     */
    private int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
