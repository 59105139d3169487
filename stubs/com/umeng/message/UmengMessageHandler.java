// Stand-in for Umeng push's UmengMessageHandler (com.umeng.message): the handler an app gives
// PushAgent; subclasses override dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
