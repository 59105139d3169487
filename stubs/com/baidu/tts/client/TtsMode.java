// Stand-in for the Baidu TTS SDK's TtsMode (com.baidu.tts.client), which no registry serves.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only ONLINE here; the SDK's TtsMode also has MIX.
     */
    ONLINE
}
