// Stand-in for Umeng push's UTrack (com.umeng.message): only its ICallBack, the answer to
// PushAgent.addAlias.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
