/*
 * Decodes the file named in extra "path" at full size into the image view. Sharing hands other
 * apps a FileProvider content URI instead of the raw file path.
 */
package org.dalmevia.dalmevia.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import org.dalmevia.dalmevia.R;

// Shows the picture at extra "path" and shares it
public class ImgShareActivity extends AppCompatActivity {
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_share);
        path = getIntent().getStringExtra("path");
        ((ImageView) findViewById(R.id.img_share_picture)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie under one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(ImgShareActivity.this, getPackageName() + ".fileprovider", new File(path));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this grant the receiving app could not open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }
}
