/*
 * Binds a list of image files to grid cells: each cell loads its file with Glide and, when tapped,
 * opens that file in the popimage viewer. The list is held by reference, so removals made by the
 * owner show up once it calls a notify method.
 */
package status.saver.download.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<File> files;

    /**
     * Stores the caller's list itself, not a copy, so getItemCount and binding always read its
     * current contents.
     */
    public ImageAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        return new imageHolder(LayoutInflater.from(context).inflate(R.layout.image_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever builds imageHolder.
        imageHolder imgHolder = (imageHolder) holder;
        Glide.with(context)
                .load(files.get(position))
                .placeholder(R.drawable.grey_placeholder)
                .centerCrop()
                .into(imgHolder.image);

        imgHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new popimage().showimage(files.get(position), context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    private class imageHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public imageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
