package com.drabevan.say.ui.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIVideoInputInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.drabevan.say.ui.items.SayUIVideoCaptureView;
import com.dorvovik.Console;
import com.dorvovik.content.VideoInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Video recording screen: a camera preview with one button that starts a take and stops it. The
 * last finished take is the answer; a new take replaces it.
 */
public class SayUIVideoInputViewController extends SayUIViewController {

    private static final int VIDEO_CAPTURE_PERMISSIONS_REQUEST_CODE = 223;

    private final SayUIVideoInputInterface videoInputModel;
    private SayUIVideoCaptureView captureView;
    private Button recordButton;

    public SayUIVideoInputViewController(Context context, SayUIVideoInputInterface videoInputModel) {
        super(context);
        this.videoInputModel = videoInputModel;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return videoInputModel;
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_video_input_layout, null);
        ((ViewGroup) rootView.findViewById(R.id.navigation_container_view)).addView(contentView);

        int padding = getDpInPx(context, 20);
        LinearLayout textLayout = rootView.findViewById(R.id.text_layout);
        TextView questionView = getQuestionTextView(context, videoInputModel.getHtmlQuestionText(), videoInputModel.getColorForIdentifier("C2"));
        questionView.setPadding(padding, padding, padding, padding);
        textLayout.addView(questionView, 0);
        TextView subtitleView = getSubtitleTextView(context, videoInputModel.getMaxVideoLengthText(), videoInputModel.getColorForIdentifier("C9"));
        subtitleView.setPadding(padding, 0, padding, padding);
        textLayout.addView(subtitleView, 1);

        boolean frontCamera = videoInputModel.getContentObject() instanceof VideoInput
                && ((VideoInput) videoInputModel.getContentObject()).useFrontFacingCamera();
        captureView = new SayUIVideoCaptureView(context, frontCamera, videoInputModel, this);
        captureView.setVideoDuration(videoInputModel.getVideoDuration());
        ((FrameLayout) rootView.findViewById(R.id.video_capture_container)).addView(captureView);

        // A take saved earlier stays the answer until a new one is finished.
        String savedVideoPath = videoInputModel.setInitialValueFromAnswerPacket();
        if (savedVideoPath != null && !savedVideoPath.isEmpty()) {
            captureView.setVideoRecordedFileName(new File(savedVideoPath).getName());
        }

        recordButton = rootView.findViewById(R.id.record_button);
        recordButton.setTextColor(videoInputModel.getColorForIdentifier("C5"));
        recordButton.setBackgroundColor(videoInputModel.getColorForIdentifier("C7"));
        recordButton.setOnClickListener(v -> {
            if (captureView.isRecording()) {
                stopCapture();
            } else {
                captureView.setRecordStarting();
                updateRecordButton();
            }
        });
        updateRecordButton();

        requestPermissions();
        validateAnswer();
    }

    private void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(videoInputModel.getRootActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(videoInputModel.getRootActivity(), missing.toArray(new String[0]), VIDEO_CAPTURE_PERMISSIONS_REQUEST_CODE);
        }
    }

    private void updateRecordButton() {
        if (captureView.isRecording()) {
            recordButton.setText(videoInputModel.getStyleString("sayui-video-stop-txt", "Stop"));
        } else if (videoInputModel.getCurrentVideoPath() != null) {
            recordButton.setText(videoInputModel.getStyleString("sayui-video-record-again-txt", "Record again"));
        } else {
            recordButton.setText(videoInputModel.getStyleString("sayui-video-record-txt", "Record"));
        }
    }

    /**
     * Ends the take, from the button or when the recorder reaches the maximum duration, and makes
     * the recorded file the answer.
     */
    public void stopCapture() {
        captureView.stopRecording();
        videoInputModel.onStopRecording();
        if (captureView.isRecordedFileFound()) {
            try {
                videoInputModel.setCurrentVideoPath(captureView.getFilePath().getAbsolutePath());
                videoInputModel.setVideoFormat(captureView.getOutputFormat());
            } catch (FileNotFoundException e) {
                Console.println("Recorded video not found", e);
            }
        }
        updateRecordButton();
        validateAnswer();
    }

    public boolean validateAnswer() {
        if (videoInputModel.isOptionalResponse() && videoInputModel.getCurrentVideoPath() == null) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
            return true;
        }
        if (!videoInputModel.validateAnswer()) {
            navigationContainer.updateNextButton(videoInputModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        }
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        return true;
    }

    /**
     * A skipped question answers an empty path, which the media packet sends as no data.
     */
    @Override
    public Object getAnswer() {
        String path = videoInputModel.getCurrentVideoPath();
        return videoInputModel.getAnswer(path != null ? path : "", videoInputModel.getVideoFormat());
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        if (captureView.isRecording()) {
            stopCapture();
        }
    }
}
