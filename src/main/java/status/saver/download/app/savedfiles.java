/*
 * Shows the files kept in a folder under external storage named after the app, in a two-column
 * grid. The "mode" intent extra chooses the adapter: 0 shows every file with saved_adapter, and
 * any other value shows only .mp4 files with video_adapter. In both modes a background thread
 * lists the folder into filesarray and then posts setAdapter to the main thread. In video mode a
 * local receiver removes a file from the shared list when a "delete" broadcast names it.
 */
package status.saver.download.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class savedfiles extends AppCompatActivity {


    /**
     * One list object is handed to whichever adapter is built, so changes to it here show in the
     * grid after a notify call.
     */
    private ArrayList<File> filesarray;
    private video_adapter video_adapter;
    private ImageAdapter imageAdapter;


    /**
     * Handles local "delete" broadcasts. A "path" extra equal to "ask" is ignored, and any other
     * value is treated as the path of a file to drop.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            if (!path.equals("ask")) {
                File file = new File(path);
                // File.equals compares path strings, so the broadcast path must be written the
                // same way as the listed path (folder + name). For example, with [a, b, c] and b's
                // path, the index is 1, the list becomes [a, c] and row 1 is removed.
                if (filesarray.contains(file)) {
                    int position = filesarray.indexOf(file);
                    filesarray.remove(position);
                    video_adapter.notifyItemRemoved(position);
                    video_adapter.notifyDataSetChanged();
                    Log.d("filelog", path + " positon " + position + " arrsize " + filesarray.size());
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savedfiles);
        final RecyclerView recyclerView = findViewById(R.id.recycle);
        try {
            // getSupportActionBar can return null when the theme has no action bar; the exception
            // is swallowed, so the screen opens without an up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Logs the mode, using a different default from the check below.
        Log.d("intentlog", getIntent().getIntExtra("mode", 9) + " ");
        filesarray = new ArrayList<>();


        // Mode 0 lists every file with saved_adapter, which deletes rows itself. Any other value
        // lists only .mp4 files with video_adapter and listens for deletions made in the player.
        if (getIntent().getIntExtra("mode", 1) == 0) {
            // The outer thread only sets the grid layout again and starts the inner thread, which
            // does the folder listing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final RecyclerView view = findViewById(R.id.recycle);
                        view.setLayoutManager(new GridLayoutManager(savedfiles.this, 2));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                                if (file.exists()) {
                                    File[] files = file.listFiles();
                                    // listFiles returns null when the folder can't be listed
                                    if (files != null) {
                                        filesarray.addAll(Arrays.asList(files));
                                    }
                                }
                                // saved_adapter gets the same list, so its own deletions change
                                // filesarray as well.
                                final saved_adapter adapter = new saved_adapter(savedfiles.this, filesarray);
                                // setAdapter is posted to the main looper because views may only
                                // be touched on the UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setAdapter(adapter);
                                    }
                                });
                            }
                        }).start();
                    } catch (Exception e) {
                    }
                }
            }).start();

        } else {
            try {
                // The receiver is registered before the listing starts, so a broadcast can arrive
                // before video_adapter has been set.
                LocalBroadcastManager.getInstance(savedfiles.this).registerReceiver(broadcastReceiver, new IntentFilter("delete"));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                        if (file.exists()) {

                            File[] files = file.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File file, String s) {
                                    // Only .mp4 names pass here, so .3gp files in the folder don't
                                    // appear in this mode.
                                    return s.endsWith(".mp4");
                                }
                            });
                            if (files != null) {
                                filesarray.addAll(Arrays.asList(files));
                            }
                        }
                        // The field is written on the background thread; the receiver reads it
                        // when it removes a row.
                        video_adapter = new video_adapter(filesarray, savedfiles.this);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(video_adapter);
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered for the video listing so it no longer holds this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen, returning to whatever started it.
        finish();
        return super.onSupportNavigateUp();
    }
}
