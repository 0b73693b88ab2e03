package dk.oblarel.dnature2.views.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import dk.oblarel.dnature2.R;

/**
 * Plays one video. The String extra "path" is the video's file:// path or server URL
 * (as made by ContentHandler.getBinaryPathById).
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void sendToGoogleAnalytics() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        videoView.start();
    }
}
