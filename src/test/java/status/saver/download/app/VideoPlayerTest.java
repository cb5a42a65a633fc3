/*
 * Starts the player the way a tap on the video page does, by replaying the intent MainActivity
 * fired into a videoplayer activity. It then works the dialog that popvideo puts up. play stores
 * the grid and the player in fields, so the tests can check the row count and whether the activity
 * is finishing after a button acts.
 */
package status.saver.download.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player as a tap on the video grid starts it. */
public class VideoPlayerTest extends AppTest {
    private RecyclerView grid;
    private videoplayer player;

    private Dialog play(File video) throws Exception {
        MainActivity main = startMain();
        grid = grid(page(main, video_fragment.class).getView());
        cell(grid, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(videoplayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("path"));
        player = Robolectric.buildActivity(videoplayer.class, intent).setup().get();
        // The latest dialog is the one the player opened during onCreate.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tapOnVideoPlaysItAndDeleteRemovesItsRow() throws Exception {
        File video = file(statuses, "a.mp4");
        Dialog dialog = play(video);
        VideoView view = dialog.findViewById(R.id.videoview);
        // The VideoView was given the file's URI and told to start.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        dialog.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        // Deletion dismisses the dialog, and videoplayer finishes on that dismissal.
        assertTrue(player.isFinishing());
        // The row is gone, so the deletion reached the video page.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void playerRepostsSharesAndSavesTheVideo() throws Exception {
        File video = file(statuses, "a.mp4");
        Dialog dialog = play(video);
        dialog.findViewById(R.id.repost).performClick();
        Intent sent = shadowOf(player).getNextStartedActivity();
        // Repost is aimed at one package, while share names none.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("video/mp4", sent.getType());
        assertOpens(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        dialog.findViewById(R.id.share).performClick();
        sent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
        assertOpens(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.download).performClick();
        // Saving finishes off the main thread, so the test waits for the success toast before
        // comparing bytes.
        idleUntil(() -> ShadowToast.showedToast("successful"));
        // The copy keeps the file's name and is byte for byte the same as the original.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(saved, "a.mp4").toPath()));
    }
}
