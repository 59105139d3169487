// Stand-in for iFlytek MSC's InitListener (com.iflytek.cloud), which no registry serves.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
