/*
 * Shows saved image and video files as grid tiles, each with buttons to view, share or delete the
 * file. The adapter holds the caller's list by reference, so deleting a row changes that list as
 * well as the grid. The view and share buttons pass the file to other apps as a content URI from
 * the app's FileProvider, which has the authority "<package name>.provider". The type is video/mp4
 * for names ending in .mp4 or .3gp and image/jpg for anything else.
 */
package status.saver.download.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class saved_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is shared with the caller and not copied, so deletefile's removals change the
     * caller's list too.
     */
    private ArrayList<File> list;
    private Context context;

    public saved_adapter(Context context, ArrayList<File> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each tile is inflated from R.layout.saved_icon; the holder finds its image, share,
        // delete and play views once.
        return new holder(LayoutInflater.from(context).inflate(R.layout.saved_icon, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        holder item = (holder) viewHolder;
        Glide.with(context).load(list.get(i)).into(item.image);
        final File file = list.get(i);
        // The delete listener is set again on every bind, so it always holds the file of the row
        // as it is now bound. For example, with [x, y, z], z is bound at i = 2; after y is
        // deleted, getAdapterPosition gives 1, and that is the index passed to deletefile.
        item.delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, because the bound index i
                        // no longer matches once rows above this one are removed. A row that is
                        // already leaving has no position, and its file is already deleted.
                        int position = viewHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            deletefile(file, position);
                        }
                    }
                });

        // The play icon marks the same extensions that the viewer and share intents treat as
        // video, so the three checks should be changed together.
        if (file.getPath().endsWith(".mp4") || file.getPath().endsWith(".3gp")) {
            item.play.setVisibility(View.VISIBLE);
        } else {
            item.play.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The view and share listeners are set once per holder, because they look up the row's
     * position and file only when tapped.
     */
    private class holder extends RecyclerView.ViewHolder {
        private ImageView image, delete, share, play;

        public holder(@NonNull final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            share = itemView.findViewById(R.id.share);
            delete = itemView.findViewById(R.id.delete);
            play = itemView.findViewById(R.id.play);

            image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any exception, such as from FileProvider or from startActivity when
                            // no app takes the intent, shows a short "Error" toast. A row with no
                            // position makes list.get(-1) throw, and that lands here too.
                            try {
                                File file = list.get(getAdapterPosition());
                                String path = file.getPath();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                // The viewer gets a content: URI from the app's FileProvider, with
                                // leave to read it.
                                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (path.endsWith(".mp4") || path.endsWith(".3gp")) {

                                    i.setDataAndType(uri, "video/mp4");
                                } else {
                                    i.setDataAndType(uri, "image/jpg");
                                }
                                context.startActivity(i);
                            } catch (Exception e) {
                                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // A tap while the row is being removed gives NO_POSITION, and nothing is shared.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        sharefile(list.get(position));
                    }
                }
            });
        }
    }

    /**
     * The row leaves the list and the grid before the file is removed from disk. The result of
     * delete and any exception are both ignored, so the row stays gone even if the file is still
     * there.
     */
    private void deletefile(File file, int position) {
        list.remove(position);
        notifyItemRemoved(position);
        try {
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
        }
    }

    /**
     * The file goes to a chooser-less ACTION_SEND as an EXTRA_STREAM content URI. Any failure
     * shows the same "Error" toast as the view button.
     */
    private void sharefile(File file) {
        try {
            String path = file.getPath();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
            );
            shareIntent.setType(path.endsWith(".mp4") || path.endsWith(".3gp") ? "video/mp4" : "image/jpg");
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }
}
