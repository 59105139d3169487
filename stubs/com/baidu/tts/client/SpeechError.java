// Stand-in for the Baidu TTS SDK's SpeechError (com.baidu.tts.client), which no registry serves.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
