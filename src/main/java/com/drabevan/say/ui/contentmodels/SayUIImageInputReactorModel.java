package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drabevan.say.ui.interfaces.SayUIActivityResultListener;
import com.drabevan.say.ui.interfaces.SayUIImageInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.util.HtmlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for an image input question. Properties: "image_source" ("0" camera and gallery, the
 * default, "1" camera, "2" gallery), "max_images" (0, the default, is no limit), "additional_text"
 * shown under the photos and "instruction_text" shown over the source choice. Each image is copied
 * into the answer storage; the answer holds one image packet per file ("question.1", ...) and a
 * "type" child "image".
 */
public class SayUIImageInputReactorModel extends SayUIReactorModel implements SayUIImageInputInterface, SayUIReactorInterface {

    private static final String IMAGE_FORMAT = "image/jpeg";

    /**
     * Request codes stay in the lower 16 bits, the range an AppCompat activity accepts.
     */
    private static int nextRequestCode = 1;

    private final List<String> imagePaths = new ArrayList<>();
    private SayUIActivityResultListener activityResultListener;
    String validationErrorString = "";

    public SayUIImageInputReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
        this.srvController = srvController;
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    private String getTitle() {
        if (contentObject instanceof DisplayableObject) {
            return ((DisplayableObject) contentObject).objectTitle;
        }
        return "";
    }

    @Override
    public String getQuestionText() {
        return reactorSection.getCompiledText(getTitle()).toString();
    }

    @Override
    public String getHtmlQuestionText() {
        return reactorSection.getCompiledText(HtmlHelper.removeAllHtmlExceptDefaults(getTitle())).toString();
    }

    /**
     * What a respondent still has to do: empty for an optional question.
     */
    @Override
    public String getSubtitleInstructionText() {
        if (isOptionalResponse()) {
            return "";
        }
        validateAnswer();
        return validationErrorString;
    }

    @Override
    public String getHtmlAdditionalText() {
        String text = contentObject.getPropertyString("additional_text", "");
        return reactorSection.getCompiledText(HtmlHelper.removeAllHtmlExceptDefaults(text)).toString();
    }

    @Override
    public CharSequence getInstructionText() {
        return reactorSection.getCompiledText(contentObject.getPropertyString("instruction_text", ""));
    }

    @Override
    public String getImageSource() {
        return contentObject.getPropertyString("image_source", "0");
    }

    @Override
    public int getMaxImages() {
        return contentObject.getPropertyInt("max_images", 0);
    }

    @Override
    public int getImageCount() {
        return imagePaths.size();
    }

    @Override
    public List<Uri> getCurrentImageUris() {
        List<Uri> uris = new ArrayList<>();
        for (String path : imagePaths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        return uris;
    }

    @Override
    public Uri saveImageFile(Uri imageUri, Context context) {
        File file = reactorSection.getReactorController().getAnswerStorage().getNewImageAnswerFile(getModelObjectId());
        try (InputStream in = context.getContentResolver().openInputStream(imageUri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Console.println("Could not save image " + imageUri, e);
            file.delete();
            return null;
        }
        imagePaths.add(file.getAbsolutePath());
        return Uri.fromFile(file);
    }

    /**
     * Only drops the image from the answer; the file is left to the answer storage's cleanup, as
     * a saved answer may still name it.
     */
    @Override
    public void removeImage(String imagePath) {
        imagePaths.remove(imagePath);
    }

    @Override
    public int startActivityWithListener(Intent intent, SayUIActivityResultListener listener) {
        activityResultListener = listener;
        int requestCode = nextRequestCode;
        nextRequestCode = (nextRequestCode % 0xFFFF) + 1;
        getRootActivity().startActivityForResult(intent, requestCode);
        return requestCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isOptionalResponse() {
        return contentObject.getBooleanProperty("optional_response", false);
    }

    @Override
    public boolean validateAnswer() {
        if (imagePaths.isEmpty()) {
            validationErrorString = reactorSection.getCompiledText(
                    getStyleString("sayui-toolbar-validate-add-image", "Please add a photo")).toString();
            return false;
        }
        validationErrorString = "";
        return true;
    }

    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    @Override
    public Object getAnswer() {
        String sectionId = reactorSection.getId();
        String questionId = getModelObjectId().substring(getModelObjectId().indexOf(".") + 1).trim();
        List<AnswerPacket> answers = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            answers.add(new MediaAnswerPacket(MediaAnswerPacket.PACKET_TYPE_IMAGE_ANSWER, sectionId, questionId + "." + (i + 1), imagePaths.get(i), IMAGE_FORMAT));
        }
        answers.add(new AnswerPacket(sectionId, "type", "image"));
        return new AnswerPacket(sectionId, getModelObjectId(), answers.toArray(new AnswerPacket[0]));
    }

    /**
     * Takes the images of the saved answer, once: a rebuilt screen keeps the images it has.
     */
    @Override
    public String setInitialValueFromAnswerPacket() {
        if (srvController != null && imagePaths.isEmpty()) {
            AnswerPacket answer = srvController.getCurrentlyShowingQuestion().getMainAnswer();
            if (answer != null && answer.ansPackets != null) {
                for (int i = 0; i < answer.ansPackets.length; i++) {
                    if (answer.ansPackets[i] instanceof MediaAnswerPacket) {
                        imagePaths.add(((MediaAnswerPacket) answer.ansPackets[i]).getFilePath());
                    }
                }
            }
        }
        return "";
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        return null;
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public void setImageViewed(boolean imageViewed) {
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    @Override
    public void invokeNextButton(Object answerPacket, String actionAnswer) {
        srvController.saveAnswer((AnswerPacket) answerPacket);
        if (actionAnswer != null) {
            String questionId = getModelObjectId().substring(getModelObjectId().indexOf(".") + 1).trim();
            getSurveyInstance().setVariable("actionanswer" + questionId, actionAnswer, true);
        }
        srvController.next(contentObject);
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    @Override
    public boolean isBackButtonDisabled() {
        if (contentObject.getBooleanProperty("disable_back_button", false)) {
            return true;
        }
        return srvController.isBackButtonDisabled();
    }
}
