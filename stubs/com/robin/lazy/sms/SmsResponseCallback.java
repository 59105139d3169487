// Stand-in for the SMS code reader's SmsResponseCallback (com.robin.lazy.sms), which no registry
// serves: onCallbackSmsContent(code) receives the code read from a new text message.
package com.robin.lazy.sms;

public interface SmsResponseCallback {
    void onCallbackSmsContent(String code);
}
