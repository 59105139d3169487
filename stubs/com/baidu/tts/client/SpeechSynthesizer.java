// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (com.baidu.tts.client), which no registry
// serves. There is no loudspeaker on this machine: what it is asked to say is written to the log
// and kept for the caller that drives the program (lastSpoken()), and the listener hears the
// utterance start and finish on the main thread, as with the SDK.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    /** The SDK's answer to speak() before initTts. */
    private static final int ERROR_NOT_INITIALIZED = -101;

    private static SpeechSynthesizer instance;
    private static String lastSpoken;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private boolean initialized;
    private int utterances;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** What the synthesizer said last, or null. */
    public static String lastSpoken() {
        return lastSpoken;
    }

    /**
     * The context is ignored here, while the SDK needs it set before initTts.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        return 0;
    }

    /**
     * Always succeeds and ignores the mode; the SDK checks the app's credentials here and can
     * return an error code.
     */
    public int initTts(TtsMode mode) {
        initialized = true;
        return 0;
    }

    public int speak(final String text) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        final String id = String.valueOf(utterances++);
        final SpeechSynthesizerListener l = listener;
        lastSpoken = text;
        System.out.println("tts (" + params.get(PARAM_SPEAKER) + "): " + text);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onSynthesizeDataArrived and onSpeechProgressChanged never come here; the SDK
                // reports audio data and playback progress between these calls.
                if (l != null) {
                    l.onSynthesizeStart(id);
                    l.onSynthesizeFinish(id);
                    l.onSpeechStart(id);
                    l.onSpeechFinish(id);
                }
            }
        });
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        initialized = false;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }
}
