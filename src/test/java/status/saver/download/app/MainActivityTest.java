/*
 * Drives MainActivity through Robolectric. The tests cover the pager's titles and menu intents,
 * the prompt when storage is missing, and the extension filters of both pages. They also cover
 * rescans and deletions sent as "delete" broadcasts, and how the pages behave across detach,
 * attach and recreation. Each test builds its own activity. Only the names of video files matter,
 * but images are written as real JPEGs so Glide can decode them.
 */
package status.saver.download.app;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTwoPagesAndTheMenuOpensTheSavedScreens() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Images", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        // Storage was already granted, so onCreate never asks for it.
        assertNull(shadowOf(main).getLastRequestedPermission());

        shadowOf(main).clickMenuItem(R.id.saved);
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(savedfiles.class.getName(), saved.getComponent().getClassName());
        assertEquals(0, saved.getIntExtra("mode", -1));
        shadowOf(main).clickMenuItem(R.id.saved_videos);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("mode", -1));

        // A viewer's save without permission sends "ask"; the main screen asks for it.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("delete").putExtra("path", "ask"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void withoutPermissionItAsksAndFillsThePagesOnceAnswered() throws Exception {
        jpeg(statuses, "a.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a grant, onCreate prompts at once and leaves the pager with no adapter.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertNull(pager.getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result 0 is PERMISSION_GRANTED, but the activity never reads it. The grant on
        // the line above is what lets the listing read the folder.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid(page(main, image_fragment.class).getView()).getAdapter().getItemCount());
    }

    @Test
    public void imageGridListsJpgAndJpegNamesOnly() throws Exception {
        jpeg(statuses, "a.jpg");
        jpeg(statuses, "b.jpeg");
        file(statuses, "c.mp4");
        file(statuses, "d.png");
        // c.mp4 and d.png are present as well, so the page must drop them and keep only .jpg and
        // .jpeg names.
        image_fragment images = page(startMain(), image_fragment.class);
        RecyclerView grid = grid(images.getView());
        assertEquals(new TreeSet<>(Arrays.asList("a.jpg", "b.jpeg")), names(images));
        assertEquals(2, grid.getAdapter().getItemCount());
        // A non-null cell 1 shows that both rows were laid out, not just counted.
        assertNotNull(cell(grid, 1));
    }

    @Test
    public void noStatusFolderGivesEmptyGrids() throws Exception {
        // The status folder is never created in this test, so both listings work from a folder
        // that does not exist.
        MainActivity main = startMain();
        assertEquals(0, grid(page(main, image_fragment.class).getView()).getAdapter().getItemCount());
        assertEquals(0, grid(page(main, video_fragment.class).getView()).getAdapter().getItemCount());
    }

    @Test
    public void videoGridListsMp4AndRescansOnDel() throws Exception {
        file(statuses, "a.mp4");
        file(statuses, "b.jpg");
        file(statuses, "c.3gp");
        MainActivity main = startMain();
        final video_fragment videos = page(main, video_fragment.class);
        final RecyclerView grid = grid(videos.getView());
        assertEquals(Collections.singleton("a.mp4"), names(videos));

        final File added = file(statuses, "new.mp4");
        // "del" makes the video page list the folder again. new.mp4 was written after the first
        // listing, so it can appear only through that rescan.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("delete").putExtra("path", "del"));
        // The rescan finishes off the main thread, so the test waits for the count rather than
        // idling once.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("a.mp4", added.getName())), names(videos));
    }

    @Test
    public void rebuiltPagesListEachFileOnceAndOnlyLivePagesHearDeletions() throws Exception {
        jpeg(statuses, "a.jpg");
        File video = file(statuses, "b.mp4");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = controller.setup().get();
        image_fragment images = page(main, image_fragment.class);
        video_fragment videos = page(main, video_fragment.class);
        grid(images.getView());
        grid(videos.getView());

        // The pager detaches a page that is out of reach and attaches it again when it comes back.
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and attaching destroys and rebuilds the pages' views. A count of 1 afterwards
        // shows that the new listing replaces the old list rather than adding to it.
        fragments.beginTransaction().detach(images).detach(videos).commitNow();
        fragments.beginTransaction().attach(images).attach(videos).commitNow();
        assertEquals(1, grid(images.getView()).getAdapter().getItemCount());
        assertEquals(1, grid(videos.getView()).getAdapter().getItemCount());

        // A turn of the screen replaces the pages; the player's deletion reaches the new ones only.
        main = controller.recreate().get();
        RecyclerView grid = grid(page(main, video_fragment.class).getView());
        // The file is removed before the broadcast, as the player does, so the page drops the row
        // named by the path.
        assertTrue(video.delete());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("delete").putExtra("path", video.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
