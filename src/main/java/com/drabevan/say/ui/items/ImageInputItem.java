package com.drabevan.say.ui.items;

import android.net.Uri;
import android.view.View;

/**
 * One cell of the image input grid: either the action cell that adds images, or the preview of an
 * image already added.
 */
public class ImageInputItem {

    public static final int TYPE_ACTION = 0;
    public static final int TYPE_PREVIEW = 1;

    private final int type;
    private final Uri imageUri;
    private final View.OnClickListener clickListener;
    private boolean enabled = true;

    private ImageInputItem(int type, Uri imageUri, View.OnClickListener clickListener) {
        this.type = type;
        this.imageUri = imageUri;
        this.clickListener = clickListener;
    }

    public static ImageInputItem actionItem(View.OnClickListener clickListener) {
        return new ImageInputItem(TYPE_ACTION, null, clickListener);
    }

    public static ImageInputItem previewItem(Uri imageUri) {
        return new ImageInputItem(TYPE_PREVIEW, imageUri, null);
    }

    public int getType() {
        return type;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * The action cell is disabled once the maximum number of images is reached.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
