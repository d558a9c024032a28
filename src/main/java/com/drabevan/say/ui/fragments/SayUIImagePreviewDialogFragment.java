/*
 * Shows a bitmap full screen with a done button, and lets the user pan with one finger and
 * pinch-zoom with two. After the image view is laid out, the bitmap is fitted and centred. That
 * fitted scale becomes the lower zoom limit, and MAX_SCALE times it the upper one. The touch
 * listener keeps a small state machine in mode. At the start of a gesture it snapshots matrix into
 * savedMatrix, and every move rebuilds matrix from that snapshot, so motion is measured from the
 * gesture's start rather than added up per event.
 */
package com.drabevan.say.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.items.SayUIWrapMotionEvent;

public class SayUIImagePreviewDialogFragment extends DialogFragment {
    public static final String TAG = "SayUIImagePreviewDialogFragment";
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /** This value defines how much the image can be zoomed in relative to the initial size of the image
     *  when the dialog initially appears (which depends on the screen resolution of the device). */
    private static final float MAX_SCALE = 7f;

    /**
     * This is set in the layout callback of setImage, and the zoom clamp depends on it.
     */
    private float initialScale;
    private Bitmap bitmap;
    private String buttonText;

    private int mode = NONE;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final float[] savedMatrixValues = new float[9];
    private final PointF start = new PointF();
    /**
     * The pinch centre is fixed when the second finger lands and is the pivot for every scale
     * step.
     */
    private final PointF middle = new PointF();
    /**
     * This holds the finger spacing when the second finger landed. ZOOM is entered only if it
     * exceeds 10, which keeps this divisor well away from zero.
     */
    private float oldDist = 1f;
    @Nullable
    private ImageView image;

    public static SayUIImagePreviewDialogFragment newInstance(Bitmap bitmap, String buttonText) {
        SayUIImagePreviewDialogFragment instance = new SayUIImagePreviewDialogFragment();
        instance.bitmap = bitmap;
        instance.buttonText = buttonText;

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.say_ui_image_preview_layout, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        image = view.findViewById(com.drabevan.say.ui.R.id.full_preview_image);
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setClickable(true);
        image.setOnTouchListener(imageTouchListener);

        setImage(bitmap);

        // The image fades in over 400 ms. Clearing the listener removes any listener left on the
        // view's animator.
        image.setAlpha(0f);
        image.animate()
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null);

        Button doneButton = view.findViewById(com.drabevan.say.ui.R.id.full_preview_done_button);
        doneButton.setText(buttonText);
        doneButton.setOnClickListener(buttonClickListener);
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);

        // View sizes are zero before layout, so fitting waits for the first global layout. The
        // listener removes itself so the fit happens only once.
        image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Matrix matrix = image.getImageMatrix();
                RectF bitmapRect = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
                RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
                // CENTER keeps the aspect ratio. For example, a 2000x1000 bitmap in a 1000x1600
                // view gets scale 0.5 and sits 550 pixels down.
                matrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.CENTER);

                SayUIImagePreviewDialogFragment.this.matrix.set(matrix);

                float[] values = new float[9];
                SayUIImagePreviewDialogFragment.this.matrix.getValues(values);
                // values[0] is MSCALE_X. The fit is uniform, so it is also the Y scale.
                initialScale = values[0];

                SayUIImagePreviewDialogFragment.this.image.setImageMatrix(SayUIImagePreviewDialogFragment.this.matrix);
            }
        });
    }

    private final View.OnClickListener buttonClickListener = v -> {
        dismiss();
    };


    /** Determine the space between the first two fingers */
    private float spacing(@NonNull SayUIWrapMotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, @NonNull SayUIWrapMotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returning true claims the gesture from ACTION_DOWN onward, which is what delivers the later
     * move and up events to this listener.
     */
    private final View.OnTouchListener imageTouchListener = (v, event1) -> {
        SayUIWrapMotionEvent event = SayUIWrapMotionEvent.wrap(event1);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Lifting one of two fingers ends the gesture. Moves of the remaining finger are
            // ignored until a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(middle, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 8 pixels of the press on both axes counts as a tap and is
                // passed on as a click.
                int xDiff = (int) Math.abs(event.getX() - start.x);
                int yDiff = (int) Math.abs(event.getY() - start.y);
                if (xDiff < 8 && yDiff < 8) {
                    image.performClick();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Because the snapshot is restored first, the translation is the total offset
                    // from the press. For example, a finger now 30 pixels right of its start
                    // shifts the image 30 pixels from where it began.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);

                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        matrix.getValues(savedMatrixValues);
                        float currentScale = savedMatrixValues[Matrix.MSCALE_X];
                        // Example: with initialScale 0.5, a saved scale of 0.5 and fingers going
                        // from 100 to 300 apart, the target is 1.5. That lies within 0.5..3.5, so
                        // the step is 1.5/0.5 = 3. Pinching in to 50 apart targets 0.25, which is
                        // clamped to 0.5, giving a step of 1.
                        float scale = (newDist / oldDist) * currentScale;
                        scale = Math.max(initialScale, Math.min(scale, MAX_SCALE * initialScale));
                        scale = scale / currentScale; // Prevent "double-scaling"
                        matrix.postScale(scale, scale, middle.x, middle.y);
                    }
                }
                break;
        }

        // The matrix is applied after every event, including events that leave it unchanged.
        image.setImageMatrix(matrix);
        return true;
    };
}
