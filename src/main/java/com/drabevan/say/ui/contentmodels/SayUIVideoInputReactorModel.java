/*
 * Backs the video-capture question by tracking the recorded file in videoAnswerFilePath.
 * getAnswer, setCurrentVideoPath or a restored MediaAnswerPacket can set it, and validateAnswer
 * fails while it is null. Duration, quality and back-button rules come from content properties,
 * and navigation and saving go through the survey controller. The recording format is a static
 * field, so setVideoFormat changes it for every instance.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUIVideoInputInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.VideoInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.util.HtmlHelper;

import java.io.File;

/**
 * Model for video capture question type display 
 */

public class SayUIVideoInputReactorModel extends SayUIReactorModel implements SayUIVideoInputInterface, SayUIReactorInterface { 

    /**
     * Values recognised for the "video_quality_type" property; getVideoQualityType falls back to
     * low.
     */
    public static String VIDEO_QUALITY_TYPE_LOW= "low";
    public static String VIDEO_QUALITY_TYPE_MEDIUM="medium";
    public static String VIDEO_QUALITY_TYPE_HIGH="high";

    /**
     * Height and width for each quality level: low 320×240, medium 640×480, high 1280×720.
     */
    public static int VIDEO_QUALITY_LOW_HEIGHT=240;
    public static int VIDEO_QUALITY_LOW_WIDTH=320;

    public static int VIDEO_QUALITY_MEDIUM_HEIGHT=480;
    public static int VIDEO_QUALITY_MEDIUM_WIDTH=640;

    public static int VIDEO_QUALITY_HIGH_HEIGHT=720;
    public static int VIDEO_QUALITY_HIGH_WIDTH=1280;


    /**
     * Used by getVideoDuration when the "video_max_duration" property is not set.
     */
    private static int DEFAULT_VIDEO_DURATION_LIMIT = 120;
    
    private static String videoFormat = "video/3gpp";

    String validationErrorString = "";

    /**
     * Null until a video is recorded, picked or restored; validateAnswer treats null as no video.
     */
    String videoAnswerFilePath = null; 

    public SayUIVideoInputReactorModel(ContentObject currentContentObject, ReactorSection re4ctor, SurveyController srvController) {
        super();
        this.reactorSection = re4ctor;
        this.srvController = srvController;
        this.contentObject = currentContentObject;
    } 

    @Override
    public String getQuestionText() {

        if (this.contentObject instanceof VideoInput) {
            VideoInput question = ((VideoInput) contentObject);

            return reactorSection.getCompiledText( question.objectTitle ).toString();
        }
        return "";
    }
    @Override
	public Bitmap getQuestionImage(Context context) {
		return null;
	}
    @Override
    public void setImageViewed(boolean imageViewed) {
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        if (contentObject instanceof VideoInput) {
            VideoInput question = ((VideoInput) contentObject);
            String unescapedText = HtmlHelper.removeAllHtmlExceptDefaults(question.objectTitle );

            return reactorSection.getCompiledText(unescapedText );
        }
        return "";
    } 
    @Override
    public String getMaxVideoLengthText() {
        // Fills $length in the style text with getVideoDuration's value; with no style value the
        // result is an empty string.
        String styleString = getStyleValue("sayui-max-video-duration-txt");
        if ( styleString != null ) {
            return styleString.replace("$length", String.valueOf( this.getVideoDuration() ) );
        }
        return ""; 

    }


    @Override
    public boolean showFullImage(){ 
        return false;
    }

    @Override
    public void invokeMenuButton() {
        this.openSurveyOptionsMenu();
    }

    @Override
    public void invokePreviousButton() {
        this.srvController.previous(this.contentObject, false);
    }

    /**
     * answerPacket is cast, so it must be an AnswerPacket, such as the one getAnswer returns.
     * Unlike the text-input model, the derived variable name keeps any "tb" suffix.
     */
    @Override
    public void invokeNextButton(Object answerPacket, String actionId) {
        AnswerPacket answer = (AnswerPacket) answerPacket;
        this.srvController.saveAnswer(answer);
        if(actionId != null){
            String objectId = contentObject.objectId.substring(contentObject.objectId.indexOf(".") + 1).trim();
            getSurveyInstance().setVariable("actionanswer"+objectId, actionId, true);
        }
        this.srvController.next(this.contentObject);
    } 

    @Override
    public String setInitialValueFromAnswerPacket() {
        if(this.srvController != null){
            // Only a MediaAnswerPacket restores a path. The path is recorded here, so
            // validateAnswer passes when the question is revisited.
            AnswerPacket packet = srvController.getCurrentlyShowingQuestion().getMainAnswer();
            if(packet != null)
                return setInitialValueFromAnswerPacket(packet);
        }
        return "";
    }
    /**
     * Integration method to set the value from the answer packet
     */
    public String setInitialValueFromAnswerPacket(AnswerPacket packet) {
        if(packet instanceof MediaAnswerPacket){
            this.videoAnswerFilePath = ((MediaAnswerPacket) packet).getFilePath();
            return videoAnswerFilePath;
        }
        return ""; 
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }


    @Override
    public boolean isBackButtonDisabled() {
        if(contentObject.getBooleanProperty("disable_back_button", false)){
            return true;
        }
        return srvController.isBackButtonDisabled();
    }

    @Override
    public boolean isOptionalResponse() {
        return contentObject.getBooleanProperty("optional_response", false);
    }

    @Override
    public Object getAnswer(String optionId, String optionText) {
        // The option id doubles as the file path, so building the answer also marks a video as
        // present for validateAnswer.
        videoAnswerFilePath = optionId;
        // 35 is the video input answer type
        return new MediaAnswerPacket(35, reactorSection.getId(), contentObject.getObjectId(), optionId, optionText);
    }

    @Override
    public boolean validateAnswer() {
        if(videoAnswerFilePath == null) {
            validationErrorString =  getStyleString("sayui-toolbar-validate-add-video", "Please record a video");
            validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
            return false;
        }
        return true;
    }


    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    @Override
    public int getVideoDuration() {
        return this.contentObject.getPropertyInt("video_max_duration",DEFAULT_VIDEO_DURATION_LIMIT);
    }

    @Override
    public String getCurrentVideoPath() {
        return videoAnswerFilePath;
    }

    @Override
    public String getVideoFormat() {
        return videoFormat;
    } 

    @Override
    public File getNewVideoAnswerFile() {
        return this.reactorSection.getReactorController().getAnswerStorage().getNewVideoAnswerFile(this.contentObject.getObjectId());
    }

    @Override
    public void setVideoFormat(String videoFormat) {
        SayUIVideoInputReactorModel.videoFormat = videoFormat;
    }

    @Override
    public void onStopRecording() {
        // Both targets are invoked on every call, "__stop" first.
        this.reactorSection.invokeTarget("__stop");

        this.reactorSection.invokeTarget("video_capture_max_duration_reach");

    }

    @Override
    public void setCurrentVideoPath(String name) {

        this.videoAnswerFilePath = name;

    }

    @Override
    public String getVideoQualityType(){
        return this.contentObject.getPropertyString("video_quality_type",VIDEO_QUALITY_TYPE_LOW);
    }
}
