// Stand-in for the SMS code reader's filter (com.robin.lazy.sms, shrunk name f), which no
// registry serves: a message counts when its sender address starts with the given prefix.
package com.robin.lazy.sms;

public class f {

    private final String senderPrefix;

    public f(String senderPrefix) {
        this.senderPrefix = senderPrefix;
    }

    boolean accepts(String address) {
        return address != null && address.startsWith(senderPrefix);
    }
}
