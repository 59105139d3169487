// Stand-in for iFlytek MSC's SpeechSynthesizer (com.iflytek.cloud), which no registry serves. There
// is no loudspeaker on this machine: what it is asked to say is written to the log and kept for
// the caller that drives the program (lastSpoken()), and the listener hears the utterance begin
// and complete on the main thread, as with the SDK.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static String lastSpoken;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** What a synthesizer said last, or null. */
    public static String lastSpoken() {
        return lastSpoken;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        lastSpoken = text;
        System.out.println("tts (" + params.get(SpeechConstant.VOICE_NAME) + "): " + text);
        // Only the begin, a single progress of 100 and the completion are reported here, with no
        // onBufferProgress, where the SDK reports buffering and playback progress as the audio
        // plays.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onSpeakProgress(100, 0, 0);
                listener.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopSpeaking();
    }
}
