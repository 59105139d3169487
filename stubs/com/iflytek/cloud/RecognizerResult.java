// Stand-in for iFlytek MSC's RecognizerResult (com.iflytek.cloud), which no registry serves: the
// dictation result as the SDK's JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
