/*
 * Base class for the Robolectric tests. The statuses field is the folder the pages list and saved
 * is the app-named folder that saves go to; both stay empty until a helper writes into them. jpeg
 * and file create inputs, and startMain grants storage and brings up the launcher. page, grid,
 * cell, files and names then reach into what the launcher shows. idleUntil polls the main looper,
 * because listings and image loads finish on other threads.
 */
package status.saver.download.app;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's folders, files to put in them, and waiting for the grids. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    protected final File saved = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));

    /** FileProvider keeps the storage root it first saw; each test here has storage of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is the support FileProvider's private static map from authority to path strategy.
        // Clearing it makes the next URI lookup read the current storage root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A real decodable JPEG, so Glide has something to show. */
    static File jpeg(File dir, String name) throws IOException {
        dir.mkdirs();
        // An 8 by 8 bitmap keeps encoding quick. Filling it red only gives it pixels to encode.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // The content is the name's bytes, so files differ from one another and assertOpens can
        // tell them apart. These files are not valid media; only their names matter to the
        // extension filters.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /** A file handed to another app goes as a content: URI that reads back as the file. */
    void assertOpens(File file, Uri uri) throws IOException {
        assertEquals("content", uri.getScheme());
        // The resolver reads through the app's FileProvider, so a URI built against a stale root
        // fails here.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** Runs the main looper until done holds: the listings and Glide work on their own threads. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Runs at most 300 rounds of about 10 ms each, roughly three seconds plus the idling time.
        // If the condition still fails after that, the final assert fails the test.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The launcher as a user starts it, who grants storage at the prompt. */
    MainActivity startMain() {
        // Storage is granted before the activity is built, so onCreate finds it granted and shows
        // the pages without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager add its fragments, which page looks for.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type. It throws AssertionError when the pager
        // has not created that page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The grid of a page or screen, once its listing is in and laid out. */
    static RecyclerView grid(final View root) throws Exception {
        final RecyclerView grid = root.findViewById(R.id.recycle);
        // The adapter is set only once the screen's listing has finished, so its presence marks
        // the data as loaded. The extra idle then lays out the rows, so cell can find their
        // holders.
        idleUntil(() -> grid.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking
        // for such a row here throws NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The files in the list that a screen hands its grid, in grid order. */
    @SuppressWarnings("unchecked")
    static List<File> files(Object screen) throws Exception {
        // getDeclaredField ignores inherited fields, so each screen passed here must declare
        // filesarray itself.
        Field field = screen.getClass().getDeclaredField("filesarray");
        field.setAccessible(true);
        return (List<File>) field.get(screen);
    }

    static Set<String> names(Object screen) throws Exception {
        // The TreeSet sorts the names and merges duplicates, so comparisons ignore listing order.
        // A file listed twice shows only in the item count, which is why tests check both.
        Set<String> names = new TreeSet<>();
        for (File file : files(screen)) {
            names.add(file.getName());
        }
        return names;
    }
}
