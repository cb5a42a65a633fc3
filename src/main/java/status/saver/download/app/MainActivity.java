/*
 * Builds a two-page pager whose image and video fragments are created only once storage can be
 * read, either at start or on the first permission answer. The options menu opens savedfiles with
 * a mode extra. A local receiver on the "delete" action is registered in onCreate and removed in
 * onDestroy. It prompts for storage again when a message carries the path "ask", and ignores every
 * other path on that action.
 */
package status.saver.download.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: two pages, status images and status videos, and a menu to the saved copies. It
 * asks for storage permission at start and whenever a viewer sends "ask".
 */
public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the literal "ask" leads to a prompt. A null extra or a file path sent on the
            // same action falls through, because the equals call is made on the constant.
            if ("ask".equals(intent.getStringExtra("path"))) {
                askpermission();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewpager);
        // The receiver is registered on the local manager, so it hears only broadcasts sent inside
        // this app. It stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("delete"));
        // The pages list the status folder once, so they are made only when it can be read, or
        // after the user has answered the prompt.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showpages();
        } else {
            askpermission();
        }
    }

    private void showpages() {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. A
        // page that is detached and later attached again is the same fragment, not a new one.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the video page. With getCount at 2, that is only
                // position 1.
                return position == 0 ? new image_fragment() : new video_fragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.images : R.string.videos);
            }
        });
    }

    private void askpermission() {
        // The request code 1 is not checked when the answer comes back.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer itself is not read, so the pages are built whatever was chosen. The null
        // check keeps a second answer, such as one that follows an "ask" broadcast, from replacing
        // an adapter that is already set.
        if (viewPager.getAdapter() == null) {
            showpages();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "Saved" lists every saved file (mode 0), "Saved videos" only the videos (mode 1).
        startActivity(new Intent(this, savedfiles.class).putExtra("mode", item.getItemId() == R.id.saved ? 0 : 1));
        return true;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no broadcast is delivered to an
        // activity that is being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
