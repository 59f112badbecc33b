/*
 * Shows a grid of image URIs, one holder per URI, and passes the click listener given at
 * construction to every holder. updateImages swaps the list and redraws every cell; a null list
 * shows no items.
 */
package com.aldenix.core.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.viewholders.ProfilePhotoSelectionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoProfileSelectionViewAdapter extends RecyclerView.Adapter<ProfilePhotoSelectionViewHolder> {

    private List<Uri> images;
    private Context context;
    private PhotoSelectionListener listener;

    public PhotoProfileSelectionViewAdapter(PhotoSelectionListener listener) {
        this.listener = listener;
        images = new ArrayList<>();
    }

    @NonNull
    @Override
    public ProfilePhotoSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_child_view_adapter, parent, false);
        return new ProfilePhotoSelectionViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfilePhotoSelectionViewHolder holder, int position) {
        // The holder gets its position and the whole list and picks its own entry from them.
        holder.bind(position, images);
    }

    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        } else {
            return images.size();
        }
    }

    public void updateImages(List<Uri> imageUris) {
        // The list is stored as given, not copied, so later changes to it appear only after
        // another redraw.
        this.images = imageUris;
        notifyDataSetChanged();
    }

    public interface PhotoSelectionListener {
        void onPhotoClick(Uri photoUri);
    }
}
