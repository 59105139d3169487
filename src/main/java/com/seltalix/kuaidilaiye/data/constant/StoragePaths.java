/*
 * Builds fixed file and directory paths under a kuaidilaiye folder on external storage, each
 * computed once when the class first loads.
 */
package com.seltalix.kuaidilaiye.data.constant;

import android.os.Environment;

/**
 * 常量值存储类
 */
public class StoragePaths {
    //语音文件存储路径
    public static final String ttsFilePath = Environment.getExternalStorageDirectory() + "/kuaidilaiye/msc/tts.wav";
    /**
     * Shares the msc directory with ttsFilePath.
     */
    public static final String iatFilePath = Environment.getExternalStorageDirectory() + "/kuaidilaiye/msc/iat.wav";
    //下载文件存储目录
    public static final String downloadDirPath = Environment.getExternalStorageDirectory() + "/kuaidilaiye/Download/";
    //log日志存放目录
    public static final String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuaidilaiye/log";
}
