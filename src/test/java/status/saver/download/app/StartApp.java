/*
 * Seeds the status folder from a directory on the host and prints what each page of MainActivity
 * lists, one line per page in pager order.
 */
package status.saver.download.app;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's start in Robolectric, its host here: mvn -q test -Dtest=StartApp -Dstatuses=DIR.
 * Copies DIR's files into the status folder, grants storage as a user would at the prompt, starts
 * MainActivity and prints each page's title and the names in its grid. Plain mvn test skips it.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        // The default "statuses" is resolved from the working directory. A missing directory, or a
        // path that is not a directory, makes listFiles return null, so nothing is copied and both
        // pages print empty.
        File[] given = new File(System.getProperty("statuses", "statuses")).listFiles();
        statuses.mkdirs();
        for (File file : given == null ? new File[0] : given) {
            Files.copy(file.toPath(), new File(statuses, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity main = startMain();
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        // The array is indexed by pager position, matching getItem: images at 0, videos at 1.
        Fragment[] fragments = {page(main, image_fragment.class), page(main, video_fragment.class)};
        for (int i = 0; i < pages.getCount(); i++) {
            int shown = grid(fragments[i].getView()).getAdapter().getItemCount();
            // The count and the names are taken separately, so a file listed twice shows a count
            // larger than the number of names.
            System.out.println(pages.getPageTitle(i) + " (" + shown + "): " + names(fragments[i]));
        }
    }
}
