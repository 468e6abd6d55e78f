/*
 * Works out a voice clip's length in whole seconds by loading its file into a caller-supplied
 * MediaPlayer. The answer is memoised per voice id in a static map that is never cleared.
 */
package net.quatenex.szxy.zj.android.util;

import android.media.MediaPlayer;

import java.util.HashMap;

import net.quatenex.szxy.zj.android.common.Constants;

public abstract class MediaPlayerUtils {
    private static HashMap<String, Integer> id2Length = new HashMap<String, Integer>();

    public static int getVoiceLenght(MediaPlayer player, String voiceId) {
        Integer cached = id2Length.get(voiceId);
        if (cached != null) {
            return cached;
        }
        int length = 0;
        try {
            player.setDataSource(Constants.VOICE_PATH + voiceId + ".svf");
            player.prepare();
            // Durations under one second round up to 1: 800 ms gives max(0, 1) = 1, and 2500 ms
            // gives 2.
            length = Math.max(player.getDuration() / 1000, 1);
            player.stop();
            // On both paths, reset returns the shared player to idle so it can take another
            // setDataSource.
            player.reset();
        } catch (Exception e) {
            LogUtils.error(e);
            player.reset();
        }

        // a failed lookup is cached as 0 as well
        id2Length.put(voiceId, length);
        return length;
    }
}
