// Stand-in for the Baidu speech SDK's EventManagerFactory (com.baidu.speech), which no registry
// serves: makes the recogniser (see EventManager).
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    /**
     * Ignores the context and the name, unlike the SDK, which picks the engine by name.
     */
    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}
