/*
 * Renders the tappable tile of an image-input list that starts adding a photo. bind colors the
 * container, picks an icon and builds the prompt text from the shared model: its color
 * identifiers, its image source code and its maximum image count. The item supplies only the
 * enabled flag and the click listener. Each bind sets the enabled and disabled cases in full, so a
 * recycled holder carries nothing over from its previous item.
 */
package com.drabevan.say.ui.viewholders;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIImageInputInterface;
import com.drabevan.say.ui.items.ImageInputItem;

public class ImageInputActionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Model shared with the rest of the image input; this class only reads it, on every bind.
     */
    private final SayUIImageInputInterface model;

    private final FrameLayout container;
    private final ImageView actionIcon;
    private final TextView actionText;

    public ImageInputActionViewHolder(View itemView, SayUIImageInputInterface model) {
        super(itemView);
        container = itemView.findViewById(R.id.photo_action_container);
        actionIcon = itemView.findViewById(R.id.tap_to_add_image);
        actionText = itemView.findViewById(R.id.tap_to_add_text);
        this.model = model;
    }

    public void bind(ImageInputItem item) {
        bindContainer(item);
        bindIcon(item);
        bindText();
    }

    /**
     * Enabled tiles get the "C7" background and the item's listener; disabled ones get "C5", a
     * grey tint and no listener, so taps do nothing. The enabled branch clears the tint with null
     * because a recycled view would otherwise keep the grey tint.
     */
    private void bindContainer(ImageInputItem item) {
        if (item.isEnabled()) {
            container.setBackgroundColor(model.getColorForIdentifier("C7"));
            container.setBackgroundTintList(null);
            container.setOnClickListener(item.getClickListener());
        } else {
            container.setBackgroundColor(model.getColorForIdentifier("C5"));
            container.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.grey)));
            container.setOnClickListener(null);
        }
    }

    /**
     * Source codes "0" and "1" share the camera icons and "2" uses the gallery icons, each with a
     * crossed-out variant when disabled. The chosen drawable is then multiplied by the "C5" color
     * so its shade follows the model.
     */
    private void bindIcon(ImageInputItem item) {
        // "0": camera and library, "1": camera only, "2": library only
        switch (model.getImageSource()) {
            case "0":
            case "1":
                if (item.isEnabled()) {
                    actionIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_baseline_photo_camera_24));
                } else {
                    actionIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_baseline_no_photography_24));
                }
                break;
            case "2":
                if (item.isEnabled()) {
                    actionIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_baseline_image_24));
                } else {
                    actionIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_baseline_hide_image_24));
                }
                break;
        }
        Drawable wrapped = actionIcon.getDrawable();
        wrapped.setColorFilter(model.getColorForIdentifier("C5"), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Each source has a pair of style keys with built-in fallback text, and a positive maximum
     * picks the variant that mentions a limit. A source code outside "0" to "2" leaves the text
     * empty.
     */
    private void bindText() {
        int maxImages = model.getMaxImages();
        String txt = "";
        switch (model.getImageSource()) {
            case "0":
                txt = maxImages > 0 ? model.getStyleString("sayui-image-input-take-photo-with-max-txt", "Tap to take/upload (you can take/upload up to $max photos)") : model.getStyleString("sayui-image-input-take-photo-txt", "Tap to take/upload");
                break;
            case "1":
                txt = maxImages > 0 ? model.getStyleString("sayui-image-input-camera-only-with-max-txt", "Tap to take a photo with your camera (you can take up to $max photos)") : model.getStyleString("sayui-image-input-camera-only-txt", "Tap to take a photo with your camera");
                break;
            case "2":
                txt = maxImages > 0 ? model.getStyleString("sayui-image-input-library-only-with-max-txt", "Tap to upload a photo from your gallery (you can choose up to $max photos)") : model.getStyleString("sayui-image-input-library-only-txt", "Tap to upload a photo from your gallery");
                break;
        }

        // Fills in the limit: a maximum of 5 turns "up to $max photos" into "up to 5 photos". Zero
        // or below keeps the unlimited wording, which has nothing to replace.
        if (maxImages > 0) {
            txt = txt.replace("$max", maxImages + "");
        }
        actionText.setTextColor(model.getColorForIdentifier("C5"));
        actionText.setText(txt);
    }

}
