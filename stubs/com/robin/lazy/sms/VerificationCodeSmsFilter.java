// Stand-in for the SMS code reader's VerificationCodeSmsFilter (com.robin.lazy.sms), which no
// registry serves: a message counts when its sender address starts with the given prefix.
package com.robin.lazy.sms;

public class VerificationCodeSmsFilter {

    private final String senderPrefix;

    public VerificationCodeSmsFilter(String senderPrefix) {
        this.senderPrefix = senderPrefix;
    }

    boolean accepts(String address) {
        return address != null && address.startsWith(senderPrefix);
    }
}
