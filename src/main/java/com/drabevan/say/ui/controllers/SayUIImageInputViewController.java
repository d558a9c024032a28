/*
 * Drives a question screen where the respondent attaches images by camera or gallery and sees them
 * as previews in a two-column grid. Construction inflates the layout, fills the question, subtitle
 * and extra text from the model, attaches a SayUIImageInputAdapter with a capture tile, restores
 * earlier images from the saved answer, sets the next button state and requests missing
 * permissions. Tapping the capture tile checks permissions, then opens a chooser dialog or
 * launches the camera or picker directly, depending on the model's image source code and
 * instruction text. Each launch returns a request code that onActivityResult matches to pick the
 * camera or gallery handler, which stores a copy through the model, adds a preview and
 * revalidates.
 */
package com.drabevan.say.ui.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIImageInputAdapter;
import com.drabevan.say.ui.interfaces.SayUIActivityResultListener;
import com.drabevan.say.ui.interfaces.SayUIImageInputInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.evbevia.reactor.clientloglib.ClientLog;
import com.dorvovik.Console;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for Image input views.
 */
public class SayUIImageInputViewController extends SayUIViewController implements SayUIActivityResultListener  {
    private static final String TAG = "SayUIImageInputVC";

    private static final int IMAGE_GRID_COLUMNS = 2;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * permission results from this controller's prompt are handled there.
     */
    private static final int IMAGE_CAPTURE_PERMISSIONS_REQUEST_CODE = 222;

    /**
     * Not final: it starts as the constructor's context and is replaced with the model's root
     * activity when the capture dialog opens, and openCamera, getImageUri and saveImageFile use
     * whichever value it holds at that moment.
     */
    private Context context;
    private final SayUIImageInputInterface imageInputModel;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> imageInputAdapter;

    /**
     * Request codes returned by the model when each activity is launched; they stay -1 until the
     * first launch, every later launch overwrites them, and onActivityResult compares against them
     * to route results.
     */
    private int ACTION_TAKE_PHOTO = -1;
    private int ACTION_PICK_IMAGE = -1;
    /**
     * Content URI the camera was told to write to; openCamera sets it, handleCameraPhoto reads it,
     * and it is cleared only after the copy is saved successfully, so a failed save leaves it
     * pointing at the camera file.
     */
    private Uri latest_camera_image_uri = null;

    public SayUIImageInputViewController(Context cont, SayUIImageInputInterface model) {
        super(cont);
        imageInputModel = model;
        // Views are built immediately, so the model must be assigned first and must already be
        // able to supply texts, colors and its saved answer.
        initViews(cont, null);
    }

    @Override
    public SayUIInterface getModel() { return imageInputModel; }

    private void initViews(Context cont, AttributeSet as) {
        context = cont;
        String v_txt;

        // The container returned here provides the navigation_container_view slot that receives
        // the inflated capture layout below.
        this.rootView = getNavigationContainer(cont);

        LayoutInflater inflater = LayoutInflater.from(cont);

        View c_view = inflater.inflate(R.layout.say_ui_photo_capture_layout,null);

        //---[ Insert root view. ]----------------------------------------------

        ViewGroup cont_vg = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        cont_vg.addView(c_view);

        // Update the texts
        LinearLayout text_layout = (LinearLayout) rootView.findViewById(R.id.text_layout);

        v_txt = imageInputModel.getHtmlQuestionText();
        TextView question_text = getQuestionTextView(cont, v_txt, imageInputModel.getColorForIdentifier("C2"));
        int txt_cont_padding = getDpInPx(cont, 20);
        question_text.setPadding(txt_cont_padding, txt_cont_padding, txt_cont_padding, txt_cont_padding);
        // The question goes in at index 0 and the subtitle at index 1; the additional text goes in
        // at index 3, which ViewGroup.addView accepts only if text_layout already holds at least
        // three children by then, so the inflated layout must contain at least one child of its
        // own.
        text_layout.addView(question_text, 0);

        v_txt = imageInputModel.getSubtitleInstructionText();
        TextView subtitle_text = getSubtitleTextView(cont, v_txt, imageInputModel.getColorForIdentifier("C9"));
        subtitle_text.setPadding(txt_cont_padding, 0, txt_cont_padding, txt_cont_padding);
        text_layout.addView(subtitle_text, 1);

        v_txt = imageInputModel.getHtmlAdditionalText();
        TextView additional_info_text = getQuestionTextView(cont, v_txt, imageInputModel.getColorForIdentifier("C2"));
        additional_info_text.setPadding(txt_cont_padding, txt_cont_padding, txt_cont_padding, txt_cont_padding);
        text_layout.addView(additional_info_text, 3);

        //---[ Insert list items. ]-------------------------------------------------

        // Make our image input list view
        // Use GridLayoutManager
        GridLayoutManager grid_layout_manager = new GridLayoutManager(cont, IMAGE_GRID_COLUMNS, GridLayoutManager.VERTICAL, false);

        // Add custom adapter (takes a grid layout)
        imageInputAdapter = new SayUIImageInputAdapter(cont, grid_layout_manager, imageInputModel, this);
        ((SayUIImageInputAdapter)imageInputAdapter).addActionItem(new PhotoCaptureOnClickListener());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.photo_grid);
        recyclerView.setLayoutManager(grid_layout_manager);
        recyclerView.setAdapter(imageInputAdapter);

        //---[ Insert viewcontroller data. ]---------------------------------
        // This also contains saved image file locations, which can be
        // added to the preview
        imageInputModel.setInitialValueFromAnswerPacket();
        ((SayUIImageInputAdapter)imageInputAdapter).addPreviewItems(imageInputModel.getCurrentImageUris());

        //---[ Validation ]-----------------------------------------------------

        // Validate go next
        validateAnswer();

        // The return value is ignored here; the call only raises the system permission prompt
        // early if something is missing.
        checkPermissions();
    }

    /**
     * Works out which runtime permissions the image source needs: source "1" needs the camera, "2"
     * needs storage read, "0" needs both, and any other value needs neither. Missing ones are
     * requested in one prompt and the method returns false; it returns true only when nothing is
     * missing. Because the prompt is asynchronous, a caller that gets false must stop, and the
     * user has to act again after granting.
     */
    private boolean checkPermissions() {
        boolean result = true;
        List<String> additional_permissions = new ArrayList<>();
        String source = imageInputModel.getImageSource();
        boolean need_photo_permissions = source.equals("1") || source.equals("0");
        boolean need_storage_permissions = source.equals("2") || source.equals("0");

        // No storage permission needed on SDK versions larger than 28.
        if (Build.VERSION.SDK_INT > 28)
            need_storage_permissions = false;

        // Example: source "0" on API 30 checks only CAMERA, because the SDK test above clears the
        // storage need above API 28.
        if (need_photo_permissions) {
            // Check if we need to ask for permissions
            if ( ContextCompat.checkSelfPermission(imageInputModel.getRootActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                additional_permissions.add(Manifest.permission.CAMERA);
                result = false;
            }
        }
        if (need_storage_permissions) {
            // Check if we need to ask for permissions
            if ( ContextCompat.checkSelfPermission(imageInputModel.getRootActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                additional_permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                result = false;
            }
        }

        // Ask for permissions when we need them
        if (!additional_permissions.isEmpty()) {
            // TODO: deal with results, for now state no permission
            ActivityCompat.requestPermissions(
                    imageInputModel.getRootActivity(),
                    additional_permissions.toArray(new String[0]),
                    IMAGE_CAPTURE_PERMISSIONS_REQUEST_CODE);
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission's outcome is only logged; nothing is retried, so capture starts only
        // when the user taps the tile again and checkPermissions then passes. permissions and
        // grantResults are read as parallel arrays indexed together.
        if (requestCode == IMAGE_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    String msg = "Permission: " + permission + " granted by the user!";
                    ClientLog.warn(TAG, msg);
                    Console.println(msg);
                } else {
                    String msg = "Permission: " + permission + " denied by the user!";
                    ClientLog.warn(TAG, msg);
                    Console.println(msg);
                }
            }
        }
    }

    /**
     * Chooses the next button state: an optional question with no images offers Skip; otherwise
     * the model's own validation decides between Next and an info state carrying the model's error
     * text. Example: optional with 0 images gives StateSkip, while a required question with 0
     * images gives StateNext or StateInfo depending on the model.
     */
    public void validateAnswer() {
        if(imageInputModel.isOptionalResponse() && imageInputModel.getImageCount() == 0) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        } else {
            if (imageInputModel.validateAnswer()) {
                navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
            } else {
                navigationContainer.updateNextButton(
                        imageInputModel.getValidationErrorString(),
                        SayUINavigationContainer.NavigationState.StateInfo);
            }
        }
    }

    @Override
    public Object getAnswer() {
        return imageInputModel.getAnswer();
    }

    private class PhotoCaptureOnClickListener implements View.OnClickListener {

        // Item added to special view controller to start capture dialog
        @Override
        public void onClick(View v) {
            // Nothing opens while permissions are missing; checkPermissions has already raised the
            // prompt, so the user must tap again afterwards.
            if(!checkPermissions()){
                ClientLog.warn(TAG, "onClick: No permissions");
                return;
            }

            String source = imageInputModel.getImageSource();
            CharSequence message = imageInputModel.getInstructionText();
            // A dialog is used when both sources are allowed or there is instruction text to show;
            // otherwise source "1" or "2" launches directly. Example: source "2" with empty
            // instruction text opens the gallery at once, while source "2" with instruction text
            // shows that text above a single "Choose existing" item.
            if(source.equals("0") || message.length() > 0) {
                // Dialog
                context = imageInputModel.getRootActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (message.length() > 0) {
                    TextView title = new TextView(context);
                    title.setText(message);
                    int padding_size = getDpInPx(context, 15);
                    title.setPadding(padding_size, padding_size, padding_size, padding_size);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_large));
                    // The scroller, scrollbar and ScrollingMovementMethod, with at most eight
                    // lines, let long instruction text scroll inside the title instead of crowding
                    // out the items.
                    title.setScroller(new Scroller(context));
                    title.setVerticalScrollBarEnabled(true);
                    title.setMovementMethod(new ScrollingMovementMethod());
                    title.setMaxLines(8);
                    builder.setCustomTitle(title);
                }

                if (source.equals("0")) {
                    String[] cameraOption = {
                            imageInputModel.getStyleString("sayui-image-input-camera-label", "Take photo"),
                            imageInputModel.getStyleString("sayui-image-input-library-label", "Choose existing")
                    };
                    // Index 0 is the camera label and any other index the gallery label, matching
                    // the order of cameraOption.
                    builder.setItems(cameraOption, (dialog, which) -> {
                        if (which == 0) {
                            // openCamera
                            openCamera();
                        } else {
                            // openGallery
                            openGallery();
                        }
                    });
                } else if (source.equals("1")) {
                    builder.setItems(new String[]{
                            imageInputModel.getStyleString("sayui-image-input-camera-label", "Take photo")
                    }, (dialog, which) -> openCamera());
                } else if (source.equals("2")) {
                    builder.setItems(new String[]{
                            imageInputModel.getStyleString("sayui-image-input-library-label", "Choose existing")
                    }, (dialog, which) -> openGallery());
                }
                // Cancel only closes the dialog; no activity is launched and no state changes.
                builder.setNegativeButton(imageInputModel.getStyleString("cmd-close-txt", "Cancel"), (dialog, id) -> {
                    dialog.cancel();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                if(source.equals("1")) {
                    openCamera();
                } else if(source.equals("2")) {
                    openGallery();
                }
            }
        }
    }

    /**
     * Prepares a new file named from the current time in milliseconds under the app's external
     * DCIM files directory, hands its FileProvider URI to the camera as EXTRA_OUTPUT so the photo
     * is written there, and records the request code for routing the result. The URI is kept in
     * latest_camera_image_uri because the camera result is read from that file, not from the
     * returned intent.
     */
    public void openCamera() {
        String object_id= getModel().getContentObject().getObjectId();
        // Create an image file name
        String image_file_name = "image_"+System.currentTimeMillis()+".jpg";

        // Creates the images in the getExternalFilesDir dir. This way its automatically deleted when the app is removed.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), image_file_name);
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        latest_camera_image_uri = getImageUri(file);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, latest_camera_image_uri);
        ClientLog.details(TAG, "openCamera: "+object_id+ " file : "+image_file_name);
        ACTION_TAKE_PHOTO = imageInputModel.startActivityWithListener(camera_intent, this);
    }

    /**
     * Launches the system picker over external image content; the chosen image's URI arrives as
     * the result intent's data and is processed by handleGalleryPhoto.
     */
    public void openGallery() {
        String object_id= getModel().getContentObject().getObjectId();
        Intent select_photo_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ClientLog.details(TAG, "openGallery: "+object_id);
        ACTION_PICK_IMAGE = imageInputModel.startActivityWithListener(select_photo_intent, this);
    }

    /**
     * The authority is the root activity's package name plus ".provider", which must match a
     * FileProvider declared with that authority.
     */
    private Uri getImageUri(File image_file) {
        return FileProvider.getUriForFile(context,
                imageInputModel.getRootActivity().getPackageName()+".provider",
                image_file);
    }

    @Override
    public void onActivityResult(int req_code, int res_code, Intent data) {
        // Dispatch compares against the codes recorded at launch, checking the camera code first;
        // any other code is only logged.
        String object_id= getModel().getContentObject().getObjectId();
        if (req_code == ACTION_TAKE_PHOTO) {
            handleCameraPhoto(res_code);
        } else if (req_code == ACTION_PICK_IMAGE) {
            handleGalleryPhoto(res_code, data);
        } else {
            ClientLog.warn(TAG, "onActivityResult: " + object_id + " Unknown req_code: " + req_code);
            return;
        }
    }

    /**
     * Delegates to the model, which stores a copy of the image and returns its local URI;
     * handleCameraPhoto treats a null return as a failed save.
     */
    public Uri saveImageFile(Uri image_file_uri) {
        return imageInputModel.saveImageFile(image_file_uri, context);
    }

    /**
     * The camera wrote to the prepared file, so the result intent is not needed; on success the
     * model saves a copy, the camera file is deleted through the content resolver, and the copy
     * becomes a preview.
     */
    private void handleCameraPhoto(int res_code) {
        String object_id= getModel().getContentObject().getObjectId();
        if (res_code == Activity.RESULT_OK) {
            Console.println("latest_camera_image_uri: " + latest_camera_image_uri.getPath());
            ClientLog.details(TAG, "onActivityResult: " + object_id + " take photo, latest_camera_image_uri: " + latest_camera_image_uri.getPath());

            // Save image file
            // localImageUri is the URI for the saved file
            Uri localImageUri = this.saveImageFile(latest_camera_image_uri);
            // If all is successful
            if (localImageUri != null) {
                // Delete the file location for camera_image_uri if its safe to save the image file
                if (context.getContentResolver().delete(latest_camera_image_uri, null, null) > 0) {
                    // delete returns the number of rows removed; zero only skips this log line,
                    // and the URI is cleared either way.
                    ClientLog.details(TAG, "onActivityResult: " + object_id + " deleted old file with name: " + latest_camera_image_uri.getPath());
                }
                latest_camera_image_uri = null;
                // Add listitem with image
                ((SayUIImageInputAdapter)imageInputAdapter).addPreviewItem(localImageUri);
            }

            // Check if we can go to next screen. TODO: maybe do this later
            validateAnswer();
        } else {
            // On cancel or failure nothing is saved or revalidated, and the prepared file and
            // latest_camera_image_uri are left as they are.
            ClientLog.warn(TAG, "onActivityResult: " + object_id+" ACTION_TAKE_PHOTO res_code not RESULT_OK: "+res_code);
        }
    }

    /**
     * The picked image's URI comes from the intent's data; a missing intent or URI adds no preview
     * but still revalidates.
     */
    private void handleGalleryPhoto(int res_code, Intent data) {
        String object_id= getModel().getContentObject().getObjectId();
        if (res_code == Activity.RESULT_OK) {
            String msg = "onActivityResult: " + object_id + " photo from gallery";
            ClientLog.details(TAG, msg);
            Uri selected_image_uri = null;
            Uri newUri = null;
            if (data != null) {
                selected_image_uri = data.getData();
                if (selected_image_uri != null) {
                    newUri = this.saveImageFile(selected_image_uri);
                    ((SayUIImageInputAdapter)imageInputAdapter).addPreviewItem(newUri);
                }
            }
            // Check if we can go to next screen. TODO: maybe do this later
            validateAnswer();
        } else {
            ClientLog.warn(TAG, "onActivityResult: " + object_id + " ACTION_PICK_IMAGE res_code not RESULT_OK: "+res_code);
        }
    }

    @Override
    public void handlePostDeserialize(SayUIViewController model) {

    }
}
