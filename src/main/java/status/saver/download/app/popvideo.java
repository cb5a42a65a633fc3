/*
 * Builds and shows a full-screen dialog that plays one video file with media controls and offers
 * the same four actions as the image viewer: repost to one fixed app, share, delete and save a
 * copy. The dialog is shown before the button listeners are attached and is returned so the caller
 * can dismiss it. Delete and the permission check send local "delete" broadcasts; saving copies on
 * a worker thread and reports back on the main looper.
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
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class popvideo {
    public Dialog playvideo(final File video, final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout frameLayout = new FrameLayout(context);
        // With a non-null root and no attach flag, inflate attaches play_video to frameLayout and
        // returns frameLayout, so layout is the wrapper, not the inflated root.
        View layout = inflater.inflate(R.layout.play_video, frameLayout);
        // The wrapper fills the dialog window.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final VideoView videoView = layout.findViewById(R.id.videoview);
        // A file: URI is enough here because playback happens in this process; sharing below needs
        // a content: URI from the FileProvider instead.
        videoView.setVideoURI(Uri.fromFile(video));

        MediaController controller = new MediaController(context);
        // Anchoring ties the control bar's position to the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.requestFocus();
        // start is called before show; VideoView begins playing once the file is prepared.
        videoView.start();

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.show();

        final AVLoadingIndicatorView progressBar = layout.findViewById(R.id.progress);
        final FloatingActionButton repost = layout.findViewById(R.id.repost);
        final FloatingActionButton share = layout.findViewById(R.id.share);
        final FloatingActionButton delete = layout.findViewById(R.id.delete);
        final FloatingActionButton download = layout.findViewById(R.id.download);


        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", video);
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("video/mp4");
                    // Pinned to one package, so no chooser appears; if that app is absent,
                    // startActivity throws and "Error" is shown.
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
                    // The FileProvider authority is the package name plus ".provider", which must
                    // match the provider declared for the app.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", video);
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("video/mp4");
                    send.putExtra(Intent.EXTRA_STREAM, uri);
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
                    // Only a successful delete broadcasts the absolute path for a list to drop;
                    // the dialog is cancelled in both cases.
                    if (video.delete()) {
                        Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("delete").putExtra("path", video.getAbsolutePath()));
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
                    // Same gate as the image viewer: below API 23 the permission comes at install,
                    // from 23 on it must be granted already. Otherwise nothing is copied.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ispermission(context)) {
                        save(video,context);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Returned after show so the caller holds the live dialog.
        return dialog;
    }
    /**
     * Same copy as the image viewer: into an app_name folder under the external storage root,
     * keeping the name and overwriting any file already there.
     */
    private void save(final File video, final Context context) {
        Toast.makeText(context, "Saving", Toast.LENGTH_SHORT).show();
        final File path = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!path.exists()) {
            path.mkdirs();
        }
        // The copy runs off the main thread. Success or failure is reported through the main
        // looper, and the streams are closed either way.
        Thread saving = new Thread(new Runnable() {
            @Override
            public void run() {
                File dest = new File(path.getAbsolutePath() + "/" + video.getName());
                try (FileInputStream in = new FileInputStream(video);
                     FileOutputStream out = new FileOutputStream(dest)) {
                    int len;
                    byte[] buff = new byte[1024];
                    // Copies 1024 bytes at a time until read returns -1; a 3000-byte video goes as
                    // 1024, 1024 and 952.
                    while ((len = in.read(buff)) > 0) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // Toasts must be shown from a thread with a looper, so both outcomes are
                    // posted to the main one.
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
     * Reached only when SDK_INT is at least 23, thanks to the short-circuit check in the download
     * listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean ispermission(Context context) {
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            // No system prompt here: the "ask" marker is broadcast and this tap saves nothing.
            askpermission(context);
            return false;
        }

    }

    private void askpermission(Context context) {
        // Uses the "delete" action with path "ask"; the image list's receiver ignores that value.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("delete").putExtra("path", "ask"));
    }
}
