/*
 * Shows a question image in a frame layout together with an expand icon, sizing the image from the
 * bitmap's density-scaled size and the screen size. showFullImage chooses between two modes. In
 * the compact mode the height is capped at a third of the screen, and the click-to-preview and
 * icon are enabled only for images wider than the screen or taller than that third. In the full
 * mode the image is fitted to the screen width and, after layout, capped to the height left below
 * the question text and status bar. Clicking opens a preview dialog fragment and marks the image
 * as viewed.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIImagePreviewDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;

public class SayUIImageViewLayout extends FrameLayout {

    private ImageView imageView;
    private TextView questionTextView;

    private SayUIQuestionInterface sayUIModel;
    private SayUIViewController sayUIViewControl;

    public SayUIImageViewLayout(Context context, SayUIQuestionInterface sayUIModel, SayUIViewController sayUIViewControl) {
        super(context);
        this.sayUIModel = sayUIModel;
        this.sayUIViewControl = sayUIViewControl;
        initImageView(context);
    }

    public SayUIImageViewLayout(Context context, SayUIQuestionInterface sayUIModel, SayUIViewController sayUIViewControl,
                                TextView questionTextView) {
        super(context);
        this.sayUIModel = sayUIModel;
        this.sayUIViewControl = sayUIViewControl;
        this.questionTextView = questionTextView;
        initImageView(context);
    }

    public SayUIImageViewLayout(Context context) {
        super(context);
        initImageView(context);
    }

    public SayUIImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView(context);
    }

    public SayUIImageViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageView(context);
    }

    /**
     * Reads the image from the model again for the dialog, takes the button label from a style
     * string defaulting to "DONE", and requires the root activity to be an AppCompatActivity. The
     * image is marked viewed once the dialog is shown.
     */
    private final OnClickListener onImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Bitmap questionImage = sayUIModel.getQuestionImage(getContext());
            String doneButton = sayUIModel.getStyleString("sayui-toolbar-done", "DONE");
            FragmentManager fragmentManager = ((AppCompatActivity) sayUIModel.getRootActivity()).getSupportFragmentManager();
            SayUIImagePreviewDialogFragment dialog = SayUIImagePreviewDialogFragment.newInstance(questionImage, doneButton);
            dialog.show(fragmentManager, "SayUIImagePreviewDialogFragment");
            sayUIModel.setImageViewed(true);
        }
    };

    /**
     * Every constructor calls this, and it reads sayUIModel to get the bitmap and the display
     * mode.
     */
    private void initImageView(final Context context) {

        LayoutInflater.from(context).inflate(R.layout.say_ui_image_view_layout, this, true);

        // Converts bitmap pixels to screen pixels; for example, a 400x300 bitmap at density 2
        // counts as 800x600.
        final float density = context.getResources().getDisplayMetrics().density;

        imageView = (ImageView) findViewById(R.id.image_view);
        Bitmap imageData = sayUIModel.getQuestionImage(context);
        imageView.setImageBitmap(imageData);

        if (!sayUIModel.showFullImage()) {
            int orgWidth = getBitmapWidth(imageData, density);
            int orgHeight = getBitmapHeight(imageData, density);

            // A null bitmap yields 0 for both sizes, so all sizing and icon setup is skipped.
            if (orgWidth > 0 && orgHeight > 0) {

                // On a 1080x1920 screen the cap is 640. An 800x600 image gives widthPercent 135,
                // so it is centered at its natural height. A 1440x480 image gives 75, so the
                // height is 360. An 800x900 image is capped at 640 and centered because it is
                // narrower than the screen.
                int maxHeight =  SayUIViewController.getScreenSize(context).y / 3;
                int height = maxHeight;
                if (maxHeight > orgHeight) {
                    height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    int widthPercent = (SayUIViewController.getScreenSize(context).x * 100) / orgWidth;
                    if(widthPercent > 100) {
                        imageView.setScaleType(ScaleType.CENTER);
                    } else {

                        height = (widthPercent * orgHeight) / 100;
                    }
                } else if(orgWidth < SayUIViewController.getScreenSize(context).x){
                    imageView.setScaleType(ScaleType.CENTER);
                }




                final ImageView imageViewButton = (ImageView) findViewById(R.id.image_icon);
                imageViewButton.setOnClickListener(onImageClickListener);
                // Hidden by default and shown below only for images that exceed the screen width
                // or a third of its height.
                imageViewButton.setVisibility(View.GONE);


                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        height);

                imageView.setLayoutParams(layoutParam);

                if(orgWidth > SayUIViewController.getScreenSize(context).x ||
                        orgHeight > SayUIViewController.getScreenSize(context).y / 3) {
                    imageView.setOnClickListener(onImageClickListener);

                    imageViewButton.setVisibility(View.VISIBLE);
                }


                // Moves the icon in by half the empty margin so it sits at the right edge of a
                // centered image; an 800-wide image on a 1080 screen adds 140.
                if(orgWidth < SayUIViewController.getScreenSize(context).x) {
                    int width = (SayUIViewController.getScreenSize(context).x - orgWidth)/2;

                    imageViewButton.setPadding(imageViewButton.getPaddingLeft(),
                            imageViewButton.getPaddingTop(), imageViewButton.getPaddingRight() + width ,
                            imageViewButton.getPaddingBottom());
                }

            }
        } else {
            int orgWidth = getBitmapWidth(imageData, density);
            int orgHeight = getBitmapHeight(imageData, density);

            int height = FrameLayout.LayoutParams.WRAP_CONTENT;

            // Despite the name, this is a scale factor. For example, a 2160-wide image on a 1080
            // screen gives 0.5, so a 600 height becomes 300, while narrower images keep
            // wrap-content.
            float widthPercent = (float)SayUIViewController.getScreenSize(context).x / (float)orgWidth;
            if(widthPercent < 1) {

                height = (int)(widthPercent * (float)orgHeight);
            }

            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height);

            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(layoutParam);
            imageView.setOnClickListener(onImageClickListener);
            // Kept invisible until the posted runnable has measured and capped the height, so the
            // uncapped size is never shown.
            imageView.setVisibility(View.INVISIBLE);
            imageView.post(() -> {
                // questionTextView is set only by the four-argument constructor; without it no
                // text height is subtracted.
                int textViewHeight = questionTextView != null ? questionTextView.getHeight() : 0;

                // For example, a 1920 screen, 200 of text, a 60 status bar and 20dp at density 2
                // (40) leave 1620; the floor below is 50dp.
                int maxHeight = SayUIViewController.getScreenSize(context).y - textViewHeight - getStatusBarHeight() - sayUIViewControl.getDpInPx(context, 20);
                int minHeight = sayUIViewControl.getDpInPx(context, 50);

                if (maxHeight < minHeight) {
                    maxHeight = minHeight;
                }

                // The cap only shrinks the image; shorter images keep their measured height.
                if(imageView.getHeight() > maxHeight){
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            maxHeight);

                    imageView.setLayoutParams(params);
                }
                imageView.setVisibility(View.VISIBLE);

            });
        }
    }

    /**
     * Uses the top of the window's visible display frame, the band the status bar covers.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = sayUIModel.getRootActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Scales by density and truncates toward zero; null gives 0.
     */
    private int getBitmapWidth(Bitmap bitmap, float density) {
        if(bitmap == null) {
            return 0;
        }

        return (int)((float)(bitmap.getWidth()) * density);
    }

    private int getBitmapHeight(Bitmap bitmap, float density) {
        if(bitmap == null) {
            return 0;
        }

        return (int)((float)(bitmap.getHeight()) * density);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
