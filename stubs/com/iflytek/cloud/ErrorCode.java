// Stand-in for iFlytek MSC's ErrorCode (com.iflytek.cloud), which no registry serves.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
