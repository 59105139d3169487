/*
 * Each call plays a slice of a file on a new MediaPlayer, which is prepared synchronously and then
 * started.
 */
package com.seltalix.kuaidilaiye.audio;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays a short sound from part of a file (a raw resource) and releases the player when it ends.
 */
public class AudioPlayer {

    public static void play(FileDescriptor fd, long offset, long length,
                            final MediaPlayer.OnCompletionListener listener) throws IOException {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(fd, offset, length);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released before the caller's listener runs, so that listener
                // receives a player that can no longer be used for playback.
                mp.release();
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        player.prepare();
        player.start();
    }
}
