/*
 * Opens savedfiles the way the menu does, by replaying the intent MainActivity started. Each test
 * puts files in the saved folder and checks one of the two modes: which names appear and which
 * cells show a play badge. The tests also cover the view and share intents, deletion from the grid
 * and from the player, and a folder path that cannot be listed.
 */
package status.saver.download.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved screens as the main screen's menu opens them. */
public class SavedFilesTest extends AppTest {

    private savedfiles open(int menuItem) {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(menuItem);
        // Building from the captured intent gives the screen the mode extra that
        // onOptionsItemSelected set.
        return Robolectric.buildActivity(savedfiles.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savedListsEveryFileAndOpensSharesAndDeletesThem() throws Exception {
        file(saved, "a.jpg");
        file(saved, "b.mp4");
        file(saved, "c.3gp");
        savedfiles screen = open(R.id.saved);
        RecyclerView grid = grid(screen.getWindow().getDecorView());
        List<File> files = files(screen);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The loop follows grid order as files reports it, because that order is not the order in
        // which the files were written.
        for (int i = 0; i < 3; i++) {
            File file = files.get(i);
            // Any name that does not end in .jpg counts as a video here, so c.3gp must show the
            // play badge and the video/mp4 type.
            boolean video = !file.getName().endsWith(".jpg");
            assertEquals(video ? View.VISIBLE : View.GONE, cell(grid, i).findViewById(R.id.play).getVisibility());
            cell(grid, i).findViewById(R.id.image).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(video ? "video/mp4" : "image/jpg", view.getType());
            // The receiving app can open the content URI only with this read grant.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertOpens(file, view.getData());

            cell(grid, i).findViewById(R.id.share).performClick();
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(video ? "video/mp4" : "image/jpg", sent.getType());
            assertOpens(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Taps on a row that is still leaving the grid do nothing more.
        File first = files.get(0);
        View row = cell(grid, 0);
        // Two delete taps and a share tap on the same row must remove exactly one file. They must
        // leave 2 rows, not 1, and start no share.
        row.findViewById(R.id.delete).performClick();
        row.findViewById(R.id.delete).performClick();
        row.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The up button finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedVideosListsMp4OnlyAndDropsTheRowDeletedInThePlayer() throws Exception {
        // The video is written first, but the grid is checked by name, so listing order does not
        // matter.
        File video = file(saved, "b.mp4");
        file(saved, "a.jpg");
        file(saved, "c.3gp");
        savedfiles screen = open(R.id.saved_videos);
        RecyclerView grid = grid(screen.getWindow().getDecorView());
        assertEquals(Collections.singleton("b.mp4"), names(screen));

        // In video mode, a tap on the cell itself starts the player with the file's absolute path.
        cell(grid, 0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), play.getStringExtra("path"));
        Robolectric.buildActivity(videoplayer.class, play).setup();
        // Deleting in the player's dialog empties this grid, so the deletion reaches savedfiles as
        // well as the pages.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void anAppFolderThatCannotBeListedGivesEmptyGrids() throws Exception {
        // A file where the folder should be: it exists, and listFiles gives null.
        file(saved.getParentFile(), saved.getName());
        // Each open builds a new MainActivity, so the two modes are checked independently.
        assertEquals(0, grid(open(R.id.saved).getWindow().getDecorView()).getAdapter().getItemCount());
        assertEquals(0, grid(open(R.id.saved_videos).getWindow().getDecorView()).getAdapter().getItemCount());
    }
}
