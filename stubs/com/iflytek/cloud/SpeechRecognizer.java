// Stand-in for iFlytek MSC's dictation, SpeechRecognizer (com.iflytek.cloud), which no registry
// serves. There is no microphone on this machine: the caller that drives the program (a test, the
// start) says what the microphone hears with hear(text). A recogniser that is listening then ends
// its session and reports through its RecognizerListener, on the main thread, as the SDK does:
// onBeginOfSpeech, onVolumeChanged, onEndOfSpeech and one last result in the SDK's JSON
// ({"ws":[{"cw":[{"w":text}]}]}).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizer {

    private static final List<SpeechRecognizer> recognizers = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizers.add(recognizer);
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** What the microphone hears now. */
    public static void hear(final String words) {
        for (final SpeechRecognizer recognizer : new ArrayList<>(recognizers)) {
            final RecognizerListener l = recognizer.listener;
            if (l == null) {
                continue;
            }
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (recognizer.listener != l) {
                        return;
                    }
                    recognizer.listener = null;
                    l.onBeginOfSpeech();
                    // The volume is a fixed 18 with no audio bytes, where the SDK reports the
                    // measured volume and the recorded audio as it listens.
                    l.onVolumeChanged(18, new byte[0]);
                    l.onEndOfSpeech();
                    l.onResult(new RecognizerResult(result(words)), true);
                }
            });
        }
    }

    private static String result(String words) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", words);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every key and value is ignored and true is returned here, while the SDK's recognizer applies
     * its parameters to the listening session.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listener != null;
    }

    /**
     * Like cancel, this drops the listener, so a later hear reports nothing; the SDK's
     * stopListening only ends recording and still delivers the result.
     */
    public void stopListening() {
        listener = null;
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        recognizers.remove(this);
        return true;
    }
}
