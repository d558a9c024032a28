/*
 * Backs the video-player question, whose answer is an empty AnswerPacket; the real gate is
 * playerCompletedOnce. validateAnswer fails with a must-watch message until
 * setPlayerCompletedOnce(true) is called. shouldPlayImageBeActive combines that flag with the
 * replay property. Titles come from the VideoPlayer's playerTitle, and navigation and saving go
 * through the survey controller.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUIVideoPlayerInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.util.HtmlHelper;

/**
 * Model for video player question
 */

public class SayUIVideoPlayerReactorModel extends SayUIReactorModel implements SayUIVideoPlayerInterface, SayUIReactorInterface { 



    String validationErrorString = "";
    /**
     * Starts false and changes only through setPlayerCompletedOnce, so validation fails until the
     * view reports playback finished.
     */
    private boolean playerCompletedOnce = false;

    public SayUIVideoPlayerReactorModel(ContentObject currentContentObject, ReactorSection re4ctor, SurveyController srvController) {
        super();
        this.reactorSection = re4ctor;
        this.srvController = srvController;
        this.contentObject = currentContentObject;
    }


    /**
     * The context comes from the current application held by the base model.
     */
    public Context getApplicationContext() {
       return super.getCurrentApplication().getApplicationContext();

   }

   @Override
   public String getQuestionText() {

    if (this.contentObject instanceof VideoPlayer) {
        VideoPlayer question = ((VideoPlayer) contentObject);

        return reactorSection.getCompiledText( question.playerTitle ).toString();
    }
    return "";
}
@Override
public CharSequence getHtmlQuestionText() {
    if (contentObject instanceof VideoPlayer) {
        VideoPlayer question = ((VideoPlayer) contentObject);
        String unescapedText = HtmlHelper.removeAllHtmlExceptDefaults(question.playerTitle );

        return reactorSection.getCompiledText(unescapedText );
    }
    return "";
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
 * Saves before next, and stores actionId under "actionanswer" plus the trimmed object id after its
 * first ".".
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
    // Returns null, not an empty string, when there is no controller or no saved answer.
    if(this.srvController != null){
        AnswerPacket selectedAnswer =  srvController.getCurrentlyShowingQuestion().getMainAnswer();
        if(selectedAnswer != null)
           return selectedAnswer.inputAnswer;
   }
   return null;
}
/**
 * Creates an empty answer packet for this question
 */
public Object getAnswer() {
    // The input text is empty; the packet only records which section and object were passed.
    String rc = reactorSection.getId();
    return new AnswerPacket(rc, getModelObjectId(),"");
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
public boolean isAllowReplay() {
    return contentObject.getBooleanProperty("compass-allow-video-replay",false);
}

	public boolean isAutoStart() {
		if(contentObject instanceof VideoPlayer){
			return ((VideoPlayer)contentObject).isAutostartEnabled();
		}
		return false;
	}

	@Override
public String getValidationErrorString() {
    return validationErrorString;
}


@Override
public boolean validateAnswer() {
    if(!isPlayerCompletedOnce()){
        validationErrorString = getStyleString("sayui-toolbar-validate-must-watch-video-txt","Please watch the video before continuing");
        validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
        return false;
    }
    return true;
}

@Override
public String getInstructionText() {

    // Always returns the must-watch text, whatever playerCompletedOnce holds.
    String text = getStyleString("sayui-toolbar-validate-must-watch-video-txt","Please watch the video before continuing");
    return reactorSection.getCompiledText(text).toString();
}


public void setPlayerCompletedOnce(boolean playerCompletedOnce) {
    this.playerCompletedOnce = playerCompletedOnce;
}

/**
 * The play control stays active until the video has completed once, or at any time when replay is
 * allowed; after completion with replay off it is false.
 */
public boolean shouldPlayImageBeActive(){
    if(isAllowReplay()){
        return true;
    }

    if(!playerCompletedOnce)
        return true;
    else
        return false;
}

public boolean isPlayerCompletedOnce() {
    return playerCompletedOnce;
}


@Override
public void setImageViewed(boolean imageViewed) {
}

@Override
public Bitmap getQuestionImage(Context context) {
    return null;
}


	@Override
	public boolean showFullImage() {
		return false;
	}
}
