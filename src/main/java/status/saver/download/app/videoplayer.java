/*
 * Has no layout of its own: the dialog returned by popvideo.playvideo is the whole screen, and the
 * activity lasts as long as that dialog does.
 */
package status.saver.download.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Plays the file whose absolute path arrives in the "path" extra in popvideo's full-screen player,
 * and closes when that player is dismissed.
 */
public class videoplayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "path" extra passes null to the File constructor, which throws
        // NullPointerException, so this screen must always be started with the extra.
        new popvideo().playvideo(new File(getIntent().getStringExtra("path")), this)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }
}
