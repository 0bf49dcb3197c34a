/*
 * Home screen with three buttons. The photo button asks the system picker for an image, and the
 * answer comes back through onActivityResult. That method copies the picture into a hidden folder
 * on external storage, turns it upright from its EXIF rotation, and opens ArtEditorActivity with
 * the copy's path in extra "image". The other two buttons open MyCreationActivity and
 * SettingActivity directly.
 */
package org.dalmevia.dalmevia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.dalmevia.dalmevia.R;

public class HomeActivity extends AppCompatActivity {

    protected static final int REQUEST_PICK_IMAGE = 1001;

    // Copies the picked picture into the crop folder, turned upright
    private File copyToCropFolder(Uri uri) throws IOException {
        // The leading dot hides the folder by name. The result of mkdirs is ignored, so a folder
        // that cannot be made shows up as an IOException from FileOutputStream.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Crop Folder");
        folder.mkdirs();
        // A millisecond time stamp gives each pick its own file instead of overwriting the last
        // copy.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
        // Both streams are closed even if the copy throws. The exception then reaches
        // onActivityResult, which shows a toast.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        int rotation = ArtEditorActivity.getExifRotation(file.getPath());
        // Zero means the pixels are already upright, so the plain copy is kept as it is.
        if (rotation != 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Example: with a rotation of 90, a 4000x3000 photo becomes 3000x4000. The true
            // argument filters the resampled pixels.
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The upright picture overwrites the same file, so the returned path is correct in
            // both branches.
            try (OutputStream out = new FileOutputStream(file)) {
                upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer without a URI, falls through and nothing happens.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Intent intent = new Intent(this, ArtEditorActivity.class);
                intent.putExtra("image", copyToCropFolder(data.getData()).getPath());
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not open the picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.home_btn_photo) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE);
                } else if (view.getId() == R.id.home_btn_creation) {
                    startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
                } else {
                    startActivity(new Intent(HomeActivity.this, SettingActivity.class));
                }
            }
        };
        findViewById(R.id.home_btn_photo).setOnClickListener(listener);
        findViewById(R.id.home_btn_creation).setOnClickListener(listener);
        findViewById(R.id.home_btn_settings).setOnClickListener(listener);
    }
}
