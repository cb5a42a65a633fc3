/*
 * Opens the image viewer dialog from the first cell of the image page and tests each of its
 * buttons: repost, share, delete and save. It also checks the spinner, which hides once the image
 * has loaded. open and click store the activity and the grid in fields, so the assertions can read
 * intents and row counts afterwards. Every test writes its own file into the status folder first,
 * because open taps cell 0.
 */
package status.saver.download.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer as a tap on the image grid opens it. */
public class ViewerTest extends AppTest {
    private MainActivity main;
    private RecyclerView grid;

    private Dialog open() throws Exception {
        main = startMain();
        grid = grid(page(main, image_fragment.class).getView());
        cell(grid, 0).performClick();
        // Idling lets the tap's dialog come up before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog click(int button) throws Exception {
        Dialog viewer = open();
        viewer.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** Robolectric keeps this setting from one test to the next. */
    @After
    public void stopCheckingActivities() {
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void tapOnImageShowsItAndHidesTheSpinner() throws Exception {
        jpeg(statuses, "a.jpg");
        Dialog viewer = open();
        assertTrue(viewer.isShowing());
        ImageView photo = viewer.findViewById(R.id.photoview);
        // Glide decodes off the main thread, so the test polls until the photo has a drawable.
        idleUntil(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void repostSendsTheFileToTheNamedAppOrSaysError() throws Exception {
        File image = jpeg(statuses, "a.jpg");
        Dialog viewer = click(R.id.repost);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertOpens(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, startActivity throws when no installed app matches the
        // intent, and the viewer answers with an "Error" toast.
        shadowOf(app).checkActivities(true);
        viewer.findViewById(R.id.repost).performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        File image = jpeg(statuses, "a.jpg");
        click(R.id.share);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // No package is set, so any app that handles the send may receive it.
        assertNull(sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        assertOpens(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesFileAndRowAndCloses() throws Exception {
        File image = jpeg(statuses, "a.jpg");
        Dialog viewer = click(R.id.delete);
        assertFalse(image.exists());
        assertTrue(ShadowToast.showedToast("deleted"));
        assertFalse(viewer.isShowing());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void failedDeleteKeepsTheRow() throws Exception {
        // A folder that holds a file can't be deleted, and its name passes the .jpg filter.
        File stuck = new File(statuses, "stuck.jpg");
        // Writing a file inside stuck.jpg makes it a folder that holds a file.
        file(stuck, "inside");
        click(R.id.delete);
        assertTrue(stuck.exists());
        assertTrue(ShadowToast.showedToast("not deleted"));
        // The failed delete leaves the row in the grid.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void saveCopiesTheFileIntoTheAppFolder() throws Exception {
        File image = jpeg(statuses, "a.jpg");
        click(R.id.download);
        // "Saving" is shown at once, and "successful" only after the copy has finished.
        assertTrue(ShadowToast.showedToast("Saving"));
        idleUntil(() -> ShadowToast.showedToast("successful"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(saved, "a.jpg").toPath()));
    }

    @Test
    public void saveWithoutPermissionAsksForItAndCopiesNothing() throws Exception {
        jpeg(statuses, "a.jpg");
        Dialog viewer = open();
        // Storage is denied after the pages were listed, so the only effect is on the save. The
        // prompt comes from MainActivity, through the "ask" broadcast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The saved folder was never created, so nothing was copied.
        assertFalse(saved.exists());
    }
}
