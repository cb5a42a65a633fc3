/*
 * Opens a full-screen dialog that shows one image file zoomable and offers four actions: repost to
 * one fixed app, share through any app, delete the file, and copy it to a folder named after the
 * app. Each action runs from its button's listener; delete and the permission check talk back to
 * the list screen through a local "delete" broadcast. Saving checks the write permission first on
 * API 23 and later, then copies on a worker thread and reports through the main looper.
 */
package status.saver.download.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class popimage {
    public void showimage(final File image, final Context context) {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the dialog becomes its parent through setContentView at the
        // end.
        final View layout = inflater.inflate(R.layout.zoomimage, null);

        final PhotoView photoView = layout.findViewById(R.id.photoview);
        final AVLoadingIndicatorView progressBar = layout.findViewById(R.id.progress);
        final FloatingActionButton repost = layout.findViewById(R.id.repost);
        final FloatingActionButton share = layout.findViewById(R.id.share);
        final FloatingActionButton delete = layout.findViewById(R.id.delete);
        final FloatingActionButton download = layout.findViewById(R.id.download);

        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The app's FileProvider gives a content: URI that the receiving app can open.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image);
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/jpeg");
                    // Pinning the package sends straight to that app instead of a chooser; if it
                    // is not installed, startActivity throws and the catch shows "Error".
                    send.setPackage("com.whatsapp");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(send);
                } catch (Exception e) {
                    Log.d("errorlog", "popimage " + e.toString());
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image);
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("image/jpeg");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    // With no package set, the system picks or asks for the receiving app.
                    context.startActivity(send);
                } catch (Exception e) {
                    Log.d("errorlog", "popimage " + e.toString());
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }


            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The broadcast goes out only when the file was really removed, so the grid
                    // drops an item only for a file that is gone; the dialog closes either way.
                    if (image.delete()) {
                        Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("delete").putExtra("path", image.getAbsolutePath()));
                    } else {
                        Toast.makeText(context, "not deleted", Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                } catch (Exception e) {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Below API 23 the permission is granted at install. From 23 on, saving needs
                    // it already granted; otherwise this tap copies nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ispermission(context)) {
                        save(image,context);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The spinner is hidden only on a successful load; on failure it stays visible. Returning
        // false from both callbacks lets Glide go on to set the result or error on the view
        // itself.
        Glide.with(context)
                .load(image)
                .listener(new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(photoView);

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Copies the image into a folder named by the app_name string under the external storage root,
     * keeping the file name; an existing file of that name is overwritten, since FileOutputStream
     * truncates it.
     */
    private void save(final File image, final Context context) {
        // This toast shows on the calling thread before the copy starts, so the user sees it even
        // if the copy later fails.
        Toast.makeText(context, "Saving", Toast.LENGTH_SHORT).show();
        final File path = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!path.exists()) {
            // If mkdirs fails, opening the output stream below throws and the main-looper "Error"
            // toast shows.
            path.mkdirs();
        }
        // The copy runs on a worker thread. Its result, "successful" or "Error", is posted to the
        // main looper, and the streams are closed either way.
        Thread saving = new Thread(new Runnable() {
            @Override
            public void run() {
                File dest = new File(path.getAbsolutePath() + "/" + image.getName());
                try (FileInputStream in = new FileInputStream(image);
                     FileOutputStream out = new FileOutputStream(dest)) {
                    int len;
                    byte[] buff = new byte[1024];
                    // read returns -1 at end of file; each pass writes only the bytes just read,
                    // so the last short chunk is not padded. A 2500-byte file is copied as 1024,
                    // 1024 and 452 bytes.
                    while ((len = in.read(buff)) > 0) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "successful", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        saving.start();


    }


    /**
     * Only called behind the SDK_INT check in the download listener, whose short-circuit || keeps
     * it from running below API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean ispermission(Context context) {
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            // No prompt is shown here; askpermission only broadcasts the "ask" marker, and this
            // tap ends without saving.
            askpermission(context);
            return false;
        }

    }

    private void askpermission(Context context) {
        // Reuses the "delete" action with path "ask"; image_fragment's receiver skips this value,
        // so only a receiver that handles "ask" acts on it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("delete").putExtra("path", "ask"));
    }
}
