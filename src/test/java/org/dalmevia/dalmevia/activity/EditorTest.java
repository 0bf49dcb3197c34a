/*
 * Drives the photo editor end to end against a local HTTPS effect server run as a separate JVM.
 * Class setup picks a free port, launches the server and makes HTTPS connections trust its key
 * store; stopServer ends the process. Each test opens the editor through Home's photo picker with
 * a generated picture, applies effects by tapping the effect list, and then checks the shown
 * bitmaps, the dialogs, the seek bar and the saved file. The server process, its port and the
 * default socket factory are static and shared by all tests.
 */
package org.dalmevia.dalmevia.activity;

import static org.dalmevia.dalmevia.AppRun.follow;
import static org.dalmevia.dalmevia.AppRun.idle;
import static org.dalmevia.dalmevia.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.dalmevia.dalmevia.AppHelper;
import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.utility.HorizontalListView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS from the JDK alone: Conscrypt's EC parameters break the JDK's handshake
public class EditorTest {
    /**
     * Shared by every test in the class: set once in startServer and ended in stopServer.
     */
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 makes the system pick a free port. The socket is closed at once so the
        // server process can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server source file is run directly by the java launcher of the JVM running the test.
        // Its path is relative to the working directory, so the tests must start from the project
        // root.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/effect-server/EffectServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which it does only after creating the key
        // store and starting to listen. Reading the key store below depends on that wait; because
        // errors are merged into the same stream, a failure line also ends the wait.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Trust the server's self-signed certificate
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        // Same file and password as EffectServer's KEYSTORE and PASSWORD.
        trust.init(KeyStore.getInstance(new File("target/effect-server.p12"), "effect-server".toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // The default factory applies to every HttpsURLConnection opened later in this JVM, not
        // just to one connection.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // Home, pick a photo, the editor opens with it
    private ArtEditorActivity openEditor(int serverPort) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's server setting, pointed at this machine
        AppHelper.effectServerUrl = AppHelper.effectServerUrl.replaceFirst("//[^/]+", "//127.0.0.1:" + serverPort);
        // A gradient rather than a flat colour: red runs 0 to 252 across the 64 columns and green
        // 0 to 235 down the 48 rows. This way an effect changes the picture and the sameAs checks
        // can tell results apart.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                photo.setPixel(x, y, Color.rgb(x * 4, y * 5, 90));
            }
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.home_btn_photo).performClick();
        // The picker intent is read back and answered with the file's Uri through receiveResult,
        // which delivers it to Home's onActivityResult for that request.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return follow(home);
    }

    private Bitmap applyEffect(ArtEditorActivity editor, int position) throws InterruptedException {
        HorizontalListView list = editor.findViewById(R.id.listview);
        View item = list.getChildAt(position);
        // Coordinates are in the list's own frame: horizontally the item's middle, vertically half
        // an item height from the top.
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        // The dialog must be up right after the tap, before the looper is idled, so the effect
        // work must not finish synchronously.
        assertTrue(editor.progressDialog.isShowing());
        // Polls up to 400 times at 25 ms, about 10 s in all, idling the main looper each round so
        // that results posted back from other threads get run. The loop stops as soon as the
        // dialog closes.
        for (int i = 0; i < 400 && editor.progressDialog.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        BitmapDrawable result = (BitmapDrawable) editor.resultView.getDrawable();
        // Null when nothing was shown, as on the error path.
        return result == null ? null : result.getBitmap();
    }

    @Test
    public void effectFromServerShows() throws Exception {
        ArtEditorActivity editor = openEditor(port);
        assertEquals(1, ((LinearLayout) editor.findViewById(R.id.linearAds)).getChildCount());
        HorizontalListView list = editor.findViewById(R.id.listview);
        assertEquals(4, list.getChildCount());

        Bitmap sketch = applyEffect(editor, 0);
        assertEquals(View.VISIBLE, editor.intensitySeekBar.getVisibility());
        assertEquals(64, sketch.getWidth());
        assertFalse(sketch.sameAs(editor.originalBitmap));
        // Effects at positions 0 and 2 must give different pictures, and the second call replaces
        // the shown result.
        assertFalse(sketch.sameAs(applyEffect(editor, 2)));

        // Leaving with the back button has to delete the folder that holds the cropped photo.
        File cropFolder = new File(editor.imagePath).getParentFile();
        editor.findViewById(R.id.img_back).performClick();
        assertFalse(cropFolder.exists());
    }

    @Test
    public void serverDownShowsErrorDialog() throws Exception {
        // Nothing listens on port 1, so the effect request fails; the error dialog must show and
        // the seek bar must stay hidden.
        ArtEditorActivity editor = openEditor(1);
        applyEffect(editor, 0);
        assertTrue(editor.errorDialog.isShowing());
        assertEquals(View.GONE, editor.intensitySeekBar.getVisibility());
    }

    @Test
    public void seekBarBlendsEffectOverPhoto() throws Exception {
        ArtEditorActivity editor = openEditor(port);
        Bitmap effect = applyEffect(editor, 1);
        // A tap at the middle of the seek bar sets it to about half, so the shown picture becomes
        // a mix of photo and effect.
        tap(editor.intensitySeekBar, editor.intensitySeekBar.getWidth() / 2f, editor.intensitySeekBar.getHeight() / 2f);
        Bitmap blend = ((BitmapDrawable) editor.resultView.getDrawable()).getBitmap();
        int blended = 0;
        // Samples every third pixel of row 20 in the blue, green and red channels. Where photo and
        // effect differ by more than 20, the mix must lie strictly between them with a margin of
        // 3; for example p=100 and a=200 allow only 104 to 196.
        for (int x = 0; x < 64; x += 3) {
            int photo = editor.originalBitmap.getPixel(x, 20), art = effect.getPixel(x, 20), mix = blend.getPixel(x, 20);
            for (int shift = 0; shift <= 16; shift += 8) {
                int p = photo >> shift & 255, a = art >> shift & 255, m = mix >> shift & 255;
                if (Math.abs(p - a) > 20) {
                    assertTrue(m > Math.min(p, a) + 3 && m < Math.max(p, a) - 3);
                    blended++;
                }
            }
        }
        // Guards against the loop passing because no channel differed enough to be checked.
        assertTrue(blended > 0);
    }

    @Test
    public void saveWritesPictureAndOpensShare() throws Exception {
        ArtEditorActivity editor = openEditor(port);
        applyEffect(editor, 0);
        editor.findViewById(R.id.save_btn).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImgShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved file's path as the path extra. The file must sit in the
        // Dalmevia folder of external storage and must not be empty.
        File saved = new File(share.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Dalmevia"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }
}
