/*
 * Lists .mp4 files from a fixed status folder under external storage in a two-column grid. Each
 * new view registers a local "delete" receiver, clears the list and rescans the folder on a
 * background thread, then attaches a new video_adapter on the main thread. The adapter shares
 * filesarray, so the receiver can drop one file by path or rescan the whole folder through
 * update(). The receiver is unregistered in onDestroyView.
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
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class video_fragment extends Fragment {
    private List<File> filesarray;

    private video_adapter video_adapter;
    private Context context;


    /**
     * Every broadcast first shows its path as a toast. "ask" is ignored, "del" rescans the folder,
     * and any other value is treated as a path to drop from the list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            Toast.makeText(getContext(), path, Toast.LENGTH_SHORT).show();
            if (!path.equals("ask") && !path.equals("del")) {
                File file = new File(path);
                // The match uses File.equals, which compares path strings, so the sent path must
                // be written like folder + name for a row to be removed.
                if (filesarray.contains(file)) {
                    int position = filesarray.indexOf(file);
                    filesarray.remove(position);
                    video_adapter.notifyItemRemoved(position);
                    video_adapter.notifyDataSetChanged();
                    Log.d("filelog", path + " positon " + position + " arrsize " + filesarray.size());
                }
            } else if (path.equals("del")) {
                // A "del" rescan runs only while the list holds files, so an empty page is not
                // refreshed by it.
                if (filesarray != null && filesarray.size() > 0) {
                    update();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for the adapter and for both registering and
        // unregistering the receiver.
        context = getActivity();
        filesarray = new ArrayList<>();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each new view lists the folder afresh, so a page that comes back shows each file once.
        filesarray.clear();
        try {
            // The receiver is registered on the local broadcast manager, so only in-process
            // broadcasts sent through it arrive. onDestroyView unregisters it.
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("delete"));
            // getView is set here because onCreateView has already returned the inflated layout.
            final RecyclerView recyclerView = getView().findViewById(R.id.recycle);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When the folder is missing or can't be read, listFiles gives null and the
                    // grid opens empty.
                    File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
                    File[] files = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".mp4");
                        }
                    });

                    // listFiles returns null when the status folder is missing
                    if (files != null) {
                        filesarray.addAll(Arrays.asList(files));
                    }

                    // A new adapter is built for each new view, wrapping the same filesarray
                    // object.
                    video_adapter = new video_adapter(filesarray, context);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so each new view holds just one
        // registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Lists the folder again off the main thread; only the list swap and notify run on the main
     * thread.
     */
    private void update() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
                final File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".mp4");
                    }
                });
                // The list is cleared and refilled in place on the main thread, where the grid
                // reads it, so the adapter keeps the same list object and only needs
                // notifyDataSetChanged.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        filesarray.clear();
                        if (files != null) {
                            filesarray.addAll(Arrays.asList(files));
                        }
                        video_adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }
}
