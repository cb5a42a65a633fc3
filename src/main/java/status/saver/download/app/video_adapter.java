/*
 * Shows video files as center-cropped thumbnail tiles with a grey placeholder while they load.
 * Tapping a tile starts the videoplayer activity with the file's absolute path in the "path"
 * extra. The list is held by reference, so removals made by its owner show here once the owner
 * calls a notify method.
 */
package status.saver.download.app;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class video_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's list and not a copy; the size and the rows are read from it at each
     * call.
     */
    private List<File> files;
    private Context context;


    public video_adapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new imageHolder(LayoutInflater.from(context).inflate(R.layout.video_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        imageHolder holder = (imageHolder) viewHolder;
        Glide.with(context)
                .load(files.get(i))
                .placeholder(R.drawable.grey_placeholder)
                .centerCrop()
                .into(holder.image);

        holder.image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file is looked up by the index bound for this tile when it is
                        // tapped.
                        context.startActivity(new Intent(context, videoplayer.class).putExtra("path", files.get(i).getAbsolutePath()));
                    }
                }
        );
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
