// Stand-in for the Baidu speech SDK's recogniser, EventManager (com.baidu.speech), which no registry
// serves. There is no microphone on this machine: the caller that drives the program (a test, the
// start) says what the microphone hears with hear(text). Every recogniser whose session is open
// ("asr.start" sent, no "asr.cancel" since) then reports the words through its listener's onEvent,
// on the main thread, as the SDK does: asr.begin, asr.volume, asr.partial (a partial_result for
// the words so far after each word, then the final_result), asr.end and asr.finish.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private static final List<EventManager> managers = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean listening;

    EventManager() {
        managers.add(this);
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            listening = true;
            post("asr.ready", "{}");
        } else if ("asr.cancel".equals(name) || "asr.stop".equals(name)) {
            listening = false;
        }
    }

    /** What the microphone hears now. */
    public static void hear(String words) {
        for (EventManager manager : new ArrayList<>(managers)) {
            if (manager.listening) {
                manager.recognise(words);
            }
        }
    }

    private void recognise(String words) {
        try {
            post("asr.begin", "{}");
            post("asr.volume", new JSONObject().put("volume-percent", 60).put("volume", 1800).toString());
            // the interim results grow word by word, as the SDK's do
            String heard = "";
            for (String word : words.split(" ")) {
                heard = heard.isEmpty() ? word : heard + " " + word;
                post("asr.partial", result(heard, "partial_result").toString());
            }
            post("asr.partial", result(words, "final_result").toString());
            post("asr.end", "{}");
            post("asr.finish", new JSONObject().put("error", 0).put("desc", "Speech Recognize success.").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject result(String words, String type) throws JSONException {
        return new JSONObject()
                .put("results_recognition", new JSONArray().put(words))
                .put("result_type", type)
                .put("best_result", words)
                .put("error", 0);
    }

    private void post(final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // a session cancelled meanwhile reports nothing more
                if (!listening && !"asr.ready".equals(name)) {
                    return;
                }
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
