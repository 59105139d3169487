// Stand-in for the Baidu speech SDK's EventListener (com.baidu.speech), which no registry serves:
// receives the recogniser's events by name, with their JSON parameters.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
