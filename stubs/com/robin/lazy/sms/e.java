// Stand-in for the SMS code reader's listener (com.robin.lazy.sms, shrunk name e), which no
// registry serves: c(code) receives the code read from a new text message.
package com.robin.lazy.sms;

public interface e {
    void c(String code);
}
