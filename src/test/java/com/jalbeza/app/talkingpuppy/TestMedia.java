package com.jalbeza.app.talkingpuppy;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Gives Robolectric's MediaPlayer a length for every data source, as a decoder would. */
public class TestMedia {
    public static final int DURATION_MS = 1000;

    public static void provideMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0);
            }
        });
    }
}
