package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIVideoPlayerReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.Console;
import com.dorvovik.MidpResource;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ResourceObject;
import com.dorvovik.content.VideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Video question screen: the video plays on the play button (or by itself when the player
 * autostarts), and the question can be answered once it has played to the end. The play button
 * comes back after the end only when replays are allowed.
 */
public class SayUIVideoPlayerViewController extends SayUIViewController implements SayUIReactorVideoView.VideoViewCallback {

    /**
     * A video that exists only in memory is written here so the player can read it.
     */
    private static final String TEMP_DATA_FILENAME = "sayuivideodata.tmp";

    private final SayUIVideoPlayerReactorModel videoPlayerModel;
    private SayUIReactorVideoView videoView;
    private ImageButton playButton;

    public SayUIVideoPlayerViewController(Context context, SayUIVideoPlayerReactorModel videoPlayerModel) {
        super(context);
        this.videoPlayerModel = videoPlayerModel;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return videoPlayerModel;
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_video_player_layout, null);
        ((ViewGroup) rootView.findViewById(R.id.navigation_container_view)).addView(contentView);

        int padding = getDpInPx(context, 20);
        LinearLayout textLayout = rootView.findViewById(R.id.text_layout);
        TextView questionView = getQuestionTextView(context, videoPlayerModel.getHtmlQuestionText(), videoPlayerModel.getColorForIdentifier("C2"));
        questionView.setPadding(padding, padding, padding, padding);
        textLayout.addView(questionView, 0);
        TextView subtitleView = getSubtitleTextView(context, videoPlayerModel.getInstructionText(), videoPlayerModel.getColorForIdentifier("C9"));
        subtitleView.setPadding(padding, 0, padding, padding);
        textLayout.addView(subtitleView, 1);

        FrameLayout videoContainer = rootView.findViewById(R.id.video_container);
        videoView = new SayUIReactorVideoView(context, this);
        videoView.setMediaControllerEnabled(false);
        videoContainer.addView(videoView, 0);

        playButton = rootView.findViewById(R.id.play_button);
        playButton.setColorFilter(videoPlayerModel.getColorForIdentifier("C7"));
        playButton.setOnClickListener(v -> {
            playButton.setVisibility(View.GONE);
            videoView.startVideoPlayer();
        });

        // A watched video counts from an earlier visit too.
        if (videoPlayerModel.setInitialValueFromAnswerPacket() != null) {
            videoPlayerModel.setPlayerCompletedOnce(true);
        }
        playButton.setVisibility(videoPlayerModel.shouldPlayImageBeActive() ? View.VISIBLE : View.GONE);

        if (videoPlayerModel.isAutoStart() && videoPlayerModel.shouldPlayImageBeActive()) {
            playButton.setVisibility(View.GONE);
            videoView.startVideoPlayer();
        }

        validateAnswer();
    }

    /**
     * The video is a url, or the id of a video resource of the section: one with its own loading
     * protocol is handed over by id, the others are read from the resource store.
     */
    private void setupVideo() {
        String playerVideo = ((VideoPlayer) videoPlayerModel.getContentObject()).playerVideo;
        if (playerVideo.contains("://")) {
            videoView.setVideo(playerVideo);
            return;
        }
        ReactorSection section = videoPlayerModel.getReactorSection();
        ResourceObject videoObject = section.getVideo(playerVideo);
        if (videoObject == null) {
            Console.w("Could not find video object for " + videoPlayerModel.getModelObjectId());
            return;
        }
        if (videoObject.isLoadingProtocolSpecified()) {
            videoView.setVideo(videoObject.resourceId);
            return;
        }
        MidpResource res = section.getResourceStore(videoObject);
        if (res == null || !res.isAvailable()) {
            Console.w("Video resource not available for " + videoObject.objectId);
            return;
        }
        try {
            if (res.getResourceLocator() == null) {
                try (FileOutputStream out = videoPlayerModel.getCurrentApplication().openFileOutput(TEMP_DATA_FILENAME, Context.MODE_PRIVATE)) {
                    out.write(res.getResourceBuffer(), 0, res.getResourceSize());
                }
                videoView.setVideo("file://" + videoPlayerModel.getCurrentApplication().getFileStreamPath(TEMP_DATA_FILENAME).getAbsolutePath());
            } else if (new File(res.getResourceLocator()).exists()) {
                try (FileInputStream in = new FileInputStream(res.getResourceLocator())) {
                    videoView.setVideo(in.getFD());
                }
            } else {
                try (AssetFileDescriptor afd = res.openAssetFileDescriptor()) {
                    videoView.setVideo(afd);
                }
            }
        } catch (Exception e) {
            Console.println("Could not set the video of " + videoPlayerModel.getModelObjectId(), e);
        }
    }

    public boolean validateAnswer() {
        if (!videoPlayerModel.validateAnswer()) {
            navigationContainer.updateNextButton(videoPlayerModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        }
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        return true;
    }

    @Override
    public Object getAnswer() {
        return videoPlayerModel.getAnswer();
    }

    @Override
    public void onVideoPlayerInitialized(SayUIReactorVideoView videoView) {
        setupVideo();
    }

    @Override
    public void onVideoFinished(SayUIReactorVideoView videoView) {
        videoPlayerModel.setPlayerCompletedOnce(true);
        playButton.setVisibility(videoPlayerModel.shouldPlayImageBeActive() ? View.VISIBLE : View.GONE);
        validateAnswer();
    }

    @Override
    public void onVideoPlayError(SayUIReactorVideoView videoView) {
        Console.w("Could not play the video of " + videoPlayerModel.getModelObjectId());
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        videoView.stopVideoPlayer();
        videoPlayerModel.getCurrentApplication().deleteFile(TEMP_DATA_FILENAME);
    }
}
