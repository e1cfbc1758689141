package young.editor.mediator.SocialMedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import young.editor.mediator.R;

/**
 * Shares one video to the Facebook app, or through the system chooser where that app is not
 * installed, then closes.
 */
public class FacebookActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO_PATH = "young.editor.mediator.video_path";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static Intent newIntent(Context packageContext, String videoPath) {
        Intent intent = new Intent(packageContext, FacebookActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        // Other apps may only read the file through a content Uri that this app grants.
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                new File(videoPath));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setPackage(FACEBOOK_PACKAGE);
        // Where the Facebook app is not installed, the user picks another app for the video.
        if (share.resolveActivity(getPackageManager()) == null) {
            share.setPackage(null);
            share = Intent.createChooser(share, getString(R.string.menu_share));
        }
        startActivity(share);
        finish();
    }
}
