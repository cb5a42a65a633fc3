/*
 * Shows the image files found in a fixed status folder on external storage as a two-column grid,
 * and drops an item when a delete broadcast names its file. onCreate makes the list,
 * onActivityCreated refills it on a worker thread and hands the adapter to the RecyclerView on the
 * main thread, and onDestroyView unregisters the receiver. The same list object is shared with
 * ImageAdapter, so removing from it here changes what the grid counts.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class image_fragment extends Fragment {
    private ImageAdapter imageAdapter;
    private List<File> filesarray;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_fragment, container, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filesarray = new ArrayList<>();
        context = getContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is filled again for each new view, so a page that comes back lists each file
        // once.
        filesarray.clear();
        try {
            // The receiver is registered before loading starts, so deletions made from the image
            // dialog reach this list. It is unregistered when the view goes.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("delete"));

            RecyclerView recyclerView = getView().findViewById(R.id.recycle);

            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

            // Listing the folder is disk work, so it runs on this thread; the view is only touched
            // through the main-looper post below.
            final Thread fetch = new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
                    File[] files = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            // Matches names ending in ".jpg" or ending in "jpeg", with or without
                            // a dot before it.
                            return s.endsWith(".jpg") || s.endsWith("jpeg");
                        }
                    });


                    // listFiles returns null when the status folder is missing
                    if (files != null) {
                        filesarray.addAll(Arrays.asList(files));
                    }
                    imageAdapter = new ImageAdapter(filesarray, context);
                    // A RecyclerView may only be changed on the main thread, so the adapter is
                    // attached through a post to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(imageAdapter);
                        }
                    });
                }
            });
            fetch.start();
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Receives the "delete" broadcast from the viewer dialogs. The "path" extra holds either a
     * deleted file's absolute path or a marker such as "ask", sent when a storage permission is
     * missing; markers are ignored here.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            if (!path.equals("ask")&&!path.equals("del")) {
                // File.equals compares paths, so the match works because the dialog sends
                // getAbsolutePath and the listed files were built from the absolute external
                // storage root.
                File file = new File(path);
                if (filesarray.contains(file)) {
                    int position = filesarray.indexOf(file);
                    filesarray.remove(position);
                    // The index is taken before removal, and the adapter is told about that same
                    // index so the remaining cells shift up.
                    imageAdapter.notifyItemRemoved(position);
                    imageAdapter.notifyDataSetChanged();
                    Log.d("filelog",path+" positon "+position+" arrsize "+filesarray.size());
                }
            }
        }
    };




}
