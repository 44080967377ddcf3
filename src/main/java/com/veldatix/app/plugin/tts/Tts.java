/*
 * Static wrapper that pairs a native speech engine, loaded from the "cloudlearn" library, with one
 * shared AudioTrack that streams 16 kHz mono 16-bit PCM through a 16384-byte buffer. Init, speak,
 * stop and uninit each manage the player alongside the matching native call. write() is the route
 * by which audio bytes reach the player, and it drops them when no player exists.
 */
package com.veldatix.app.plugin.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class Tts {

    static {
        System.loadLibrary("cloudlearn");
    }

    public native static int JniCreate();

    public native static int JniDestory();

    public native static int JniSpeak(String text);

    public native static int JniStop();

    public native static int JniIsPlaying();

    /**
     * Shared by every method; it is null before init and after uninit, and is created on demand by
     * init or speak.
     */
    private static AudioTrack player = null;

    public static int TtsInit() {
        if (player == null) {
            player = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 16384,
                    AudioTrack.MODE_STREAM);
        }
        return JniCreate();
    }

    public static int TtsUninit() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        return JniDestory();
    }

    public static int TtsSpeak(String text) {
        if (player == null) {
            player = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 16384,
                    AudioTrack.MODE_STREAM);
        }
        // The player is started before the native speak call, so bytes handed to write() during
        // speech go to a stream that is already playing.
        player.play();
        return JniSpeak(text);
    }

    public static int TtsStop() {
        if (player != null) {
            player.stop();
        }
        return JniStop();
    }

    /**
     * Copies length bytes from offset 0 of buffer; when no player exists the bytes are dropped.
     */
    public static void write(byte[] buffer, int length) {
        if (player != null) {
            player.write(buffer, 0, length);
        }
    }
}
