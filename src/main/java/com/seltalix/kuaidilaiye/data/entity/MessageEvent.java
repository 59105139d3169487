/*
 * Plain holder with public mutable fields; the one-argument constructor leaves message null.
 */
package com.seltalix.kuaidilaiye.data.entity;

/**
 * EventBus message between screens. Subscribers switch on code; message is a note for the log.
 */
public class MessageEvent {

    public int code;
    public String message;

    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
