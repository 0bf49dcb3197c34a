/*
 * Tests the creations screen opened from Home, which lists pictures from the Dalmevia folder of
 * external storage. With no pictures or no mounted storage it must show the empty view; otherwise
 * it shows a newest-first grid with an ad slot, and a tapped picture leads through the share
 * screen to a share chooser.
 */
package org.dalmevia.dalmevia.activity;

import static org.dalmevia.dalmevia.AppRun.follow;
import static org.dalmevia.dalmevia.AppRun.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.dalmevia.dalmevia.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    /**
     * Runs before each test; emptyViewShowsWithoutStorage overrides it with unmounted afterwards.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes an 8×8 PNG into the Dalmevia folder, creating the folder when needed. It then stamps
     * the given modification time in milliseconds, which is what the grid's order is tested
     * against.
     */
    private static File savePicture(String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Dalmevia/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        return file;
    }

    @Test
    public void emptyViewShowsWithoutPictures() throws Exception {
        assertEquals(View.VISIBLE, fromHome(R.id.home_btn_creation).findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void emptyViewShowsWithoutStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(View.VISIBLE, fromHome(R.id.home_btn_creation).findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void gridShowsNewestFirstAndTapSharesPicture() throws Exception {
        // The two times are 1000 s apart, which makes new.png the newer file, so it must be at
        // position 0 and be the one shared.
        savePicture("old.png", 1_000_000L);
        File newest = savePicture("new.png", 2_000_000L);
        MyCreationActivity creations = fromHome(R.id.home_btn_creation);
        assertEquals(View.GONE, creations.findViewById(R.id.ll_nofav).getVisibility());
        assertEquals(1, ((LinearLayout) creations.findViewById(R.id.linearAds)).getChildCount());
        GridView grid = creations.findViewById(R.id.gridviewimage);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 0 must start the share screen for that picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        ImgShareActivity share = follow(creations);
        assertEquals(newest.getAbsolutePath(), share.path);
        assertNotNull(((ImageView) share.findViewById(R.id.img_share_picture)).getDrawable());
        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as EXTRA_INTENT, and its stream Uri must
        // end with the picture's file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("new.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
