package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIImageInputViewController;
import com.drabevan.say.ui.interfaces.SayUIImageInputInterface;
import com.drabevan.say.ui.items.ImageInputItem;
import com.drabevan.say.ui.viewholders.ImageInputActionViewHolder;
import com.drabevan.say.ui.viewholders.ImageInputPreviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the image input screen: the action cell that adds images spans the whole first row,
 * the previews of the added images fill the cells after it.
 */
public class SayUIImageInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final SayUIImageInputInterface model;
    private final SayUIImageInputViewController controller;
    private final List<ImageInputItem> items = new ArrayList<>();

    public SayUIImageInputAdapter(Context context, GridLayoutManager layoutManager, SayUIImageInputInterface model, SayUIImageInputViewController controller) {
        this.context = context;
        this.model = model;
        this.controller = controller;

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).getType() == ImageInputItem.TYPE_ACTION ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public void addActionItem(View.OnClickListener clickListener) {
        items.add(0, ImageInputItem.actionItem(clickListener));
        notifyItemInserted(0);
        updateActionItem();
    }

    public void addPreviewItems(List<Uri> imageUris) {
        for (Uri uri : imageUris) {
            addPreviewItem(uri);
        }
    }

    public void addPreviewItem(Uri imageUri) {
        items.add(ImageInputItem.previewItem(imageUri));
        notifyItemInserted(items.size() - 1);
        updateActionItem();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        updateActionItem();
    }

    /**
     * Disables the action cell while the model holds its maximum number of images.
     */
    private void updateActionItem() {
        for (int i = 0; i < items.size(); i++) {
            ImageInputItem item = items.get(i);
            if (item.getType() == ImageInputItem.TYPE_ACTION) {
                boolean enabled = model.getMaxImages() <= 0 || model.getImageCount() < model.getMaxImages();
                if (item.isEnabled() != enabled) {
                    item.setEnabled(enabled);
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ImageInputItem.TYPE_ACTION) {
            return new ImageInputActionViewHolder(inflater.inflate(R.layout.say_ui_image_input_action_item, parent, false), model);
        }
        return new ImageInputPreviewViewHolder(inflater.inflate(R.layout.say_ui_image_input_preview_item, parent, false), this, model, controller);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageInputActionViewHolder) {
            ((ImageInputActionViewHolder) holder).bind(items.get(position));
        } else {
            ((ImageInputPreviewViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
