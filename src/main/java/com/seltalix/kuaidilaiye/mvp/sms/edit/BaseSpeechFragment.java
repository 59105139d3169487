/*
 * Adds spoken phone number input to a fragment, using either the iFlytek (engine 0) or Baidu
 * (engine 1) recognizer and synthesizer, as chosen by a stored setting. onCreate reads the
 * preferences and creates the chosen recognizer, plus a synthesizer when auto voice is on.
 * showVoiceDialog opens a dialog and starts listening. Each recognized text goes to
 * handleSpokenPhone, which joins at most two fragments into an 11-digit number for the subclass's
 * handlePhoneNumber. speak and speakWithIflytek pause recognition and set the shared isSpeaking
 * flag, and the synthesizer listeners resume listening after playback while the dialog is open;
 * volume callbacks from either engine animate the dialog icon through VolumeHandler.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.audio.AudioPlayer;
import com.seltalix.kuaidilaiye.data.constant.StoragePaths;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.util.DeviceInfo;
import com.socks.library.KLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 语音识别（百度/科大讯飞）与语音合成的基础碎片
 */
public abstract class BaseSpeechFragment extends BaseFragment implements EventListener, EasyPermissions.PermissionCallbacks {

    /**
     * Default shared preferences, read once in onCreate for the login flag, engine choice and auto
     * voice setting.
     */
    public SharedPreferences preferences;
    /**
     * Taken from the "is_login" preference in onCreate and not refreshed afterwards.
     */
    public boolean isLoggedIn;
    public UserInfo userInfo;
    protected Vibrator vibrator;
    // 语音输入弹窗
    protected Dialog voiceDialog;
    // 音量大小图标
    private int[] voiceIcons = new int[]{
            R.drawable.voice_1,
            R.drawable.voice_2,
            R.drawable.voice_3,
            R.drawable.voice_4,
            R.drawable.voice_5,
            R.drawable.voice_6,
            R.drawable.voice_7};
    // 识别引擎：0 科大讯飞，1 百度
    protected int recognizeEngine = 1;
    /**
     * Stays null until showVoiceDialog first builds the dialog, and VolumeHandler skips updates
     * while it is null.
     */
    private ImageView voiceAnimateView;
    /**
     * True from the start of synthesis until it finishes, fails or pauses; iFlytek results that
     * arrive while it is true are dropped.
     */
    private boolean isSpeaking;
    /**
     * Lets VolumeHandler flicker between the two lowest icons when the volume is below every
     * threshold.
     */
    private final Random random = new Random();
    // 不完整的手机号码
    private String partialPhone = "";
    // 百度语音识别
    private EventManager eventManager;
    /**
     * Created only when auto voice is on and engine 1 is selected; otherwise speak returns without
     * doing anything.
     */
    private com.baidu.tts.client.SpeechSynthesizer baiduSynthesizer;
    // 科大讯飞语音识别(识别流程封装为对象)
    private SpeechRecognizer speechRecognizer;
    /**
     * Created only when auto voice is on and engine 0 is selected; otherwise speakWithIflytek
     * returns early.
     */
    private SpeechSynthesizer iflytekSynthesizer;
    /**
     * Shared by both engines' volume callbacks, which call its handleMessage directly.
     */
    private final VolumeHandler volumeHandler = new VolumeHandler(this);
    // 百度语音合成监听
    private SpeechSynthesizerListener baiduListener = new SpeechSynthesizerListener() {
        @Override
        public void onSpeechStart(String utteranceId) {
            // Marks playback as started so that recognition stays paused.
            isSpeaking = true;
        }

        @Override
        public void onSynthesizeStart(String utteranceId) {

        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {

        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            KLog.i("tts", "播放结束回调, 序列号:" + utteranceId);
            isSpeaking = false;
            // speak cancelled Baidu recognition, so it resumes here, but only while the voice
            // dialog is still open and the Baidu recognizer exists.
            if (null != voiceDialog && voiceDialog.isShowing() && null != eventManager) {
                startAsr();
            }
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            KLog.i("tts", "错误发生：" + error.description + "，错误编码："
                    + +error.code + "，序列号:" + utteranceId);
            // A failed utterance clears the flag and restarts recognition the same way, so input
            // does not stay stopped.
            isSpeaking = false;
            if (null != voiceDialog && voiceDialog.isShowing() && null != eventManager) {
                startAsr();
            }
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {

        }
    };
    // 科大讯飞 语音识别初始化监听
    private InitListener recognizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            KLog.d("debug", "SpeechRecognizer init() code = " + code);
            // Parameters are applied before the code is checked, so they are set even when init
            // failed; configureRecognizer does nothing while speechRecognizer is null.
            configureRecognizer();
            if (code != ErrorCode.SUCCESS) {
                showToast("初始化失败，错误码：" + code);
            }
        }
    };
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The message is passed straight to handleMessage rather than sent, so the icon update
            // runs on the thread that delivers this callback instead of being queued on the
            // handler's looper.
            Message message = new Message();
            message.what = 0;
            message.arg1 = volume;
            volumeHandler.handleMessage(message);
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            KLog.d("debug", "onEndOfSpeech");
            // Restarting at each end of speech keeps iFlytek dictation running until it is
            // cancelled; going through startListening repeats the permission check.
            startListening();
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Results that arrive during synthesized playback are ignored.
            if (null != recognizerResult && !isSpeaking) {
                KLog.d("debug", recognizerResult.getResultString() + "isLast:--->" + isLast);
                // The JSON result string is turned into plain text by DeviceInfo.extractWords
                // before the digits are handled.
                String spokenPhone = DeviceInfo.extractWords(recognizerResult.getResultString());
                handleSpokenPhone(spokenPhone);
            }
        }

        @Override
        public void onError(com.iflytek.cloud.SpeechError speechError) {
            // Errors are only shown as a toast, and listening is not restarted here.
            showToast(speechError.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    };
    private InitListener synthesizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            KLog.d("tts", "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                KLog.e("tts", "初始化失败,错误码：" + code);
            } else {
                // Unlike the recognizer, synthesizer parameters are applied only after a
                // successful init.
                configureSynthesizer();
            }
        }
    };
    // 科大讯飞 语音合成监听
    private SynthesizerListener iflytekSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            isSpeaking = true;
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakPaused() {
            // A pause counts as not speaking, so results are accepted again until onSpeakResumed.
            isSpeaking = false;
        }

        @Override
        public void onSpeakResumed() {
            isSpeaking = true;
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onCompleted(com.iflytek.cloud.SpeechError speechError) {
            isSpeaking = false;
            // Listening resumes only while the dialog is open and the recognizer is not already
            // listening, which prevents a second start.
            if (null != voiceDialog && voiceDialog.isShowing() && null != speechRecognizer
                    && !speechRecognizer.isListening()) {
                startListening();
            }

            // A completion with an error still restarts listening above, and the error is only
            // logged.
            if (null != speechError && speechError.getErrorCode() != ErrorCode.SUCCESS) {
                KLog.e("tts", speechError.getPlainDescription(true));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isLoggedIn = preferences.getBoolean("is_login", false);
        userInfo = UserInfo.getUserInfo(getActivity());
        // With no stored value, engine 1 (Baidu) is used. Only 0 and 1 select an engine; any other
        // value leaves both recognizers and synthesizers uncreated.
        recognizeEngine = preferences.getInt("key_recog_engine", 1);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Must follow the reads above, because both init methods branch on recognizeEngine and
        // initAutoVoice reads preferences.
        initRecognizer();
        initAutoVoice();
    }

    private void initBaiduSynthesizer() {
        // getInstance returns a shared instance, so the guard ensures this fragment configures it
        // only once.
        if (null == baiduSynthesizer) {
            // 获取语音合成对象实例
            baiduSynthesizer = com.baidu.tts.client.SpeechSynthesizer.getInstance();
            // 设置上下文
            baiduSynthesizer.setContext(getActivity());
            // 设置语音合成状态监听器
            baiduSynthesizer.setSpeechSynthesizerListener(baiduListener);
            // 设置在线语音合成授权，从 meta-data 读取
            String AppID = String.valueOf(DeviceInfo.getMetaDataInt(getActivity(), "com.baidu.speech.APP_ID"));
            // Baidu credentials come from the app's manifest meta-data.
            String APIKey = DeviceInfo.getMetaDataString(getActivity(), "com.baidu.speech.API_KEY");
            String SecretKey = DeviceInfo.getMetaDataString(getActivity(), "com.baidu.speech.SECRET_KEY");
            baiduSynthesizer.setAppId(AppID);
            baiduSynthesizer.setApiKey(APIKey, SecretKey);
            // 设置额外参数
            // 发音人（在线引擎）
            baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_SPEAKER, "0");
            // 设置合成的音量
            baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_VOLUME, "2");
            // 设置合成的语速
            baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_SPEED, "6");
            // 设置合成的语调
            baiduSynthesizer.setParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_PITCH, "5");
            // 设置播放器音频流类型
            baiduSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 初始化tts，使用在线引擎
            int result = baiduSynthesizer.initTts(TtsMode.ONLINE);
            // A non-zero result is only logged and the field is kept, so speak still calls into
            // this synthesizer.
            if (result != 0) {
                KLog.e("tts", "初始化失败,错误码：" + result);
            }
        }
    }

    private void startAsr() {
        if (null != eventManager) {
            // accept-audio-volume makes Baidu send asr.volume events for the icon. A
            // vad.endpoint-timeout of 0 selects its long-speech mode, whose end arrives as
            // asr.long-speech.finish. Disabled punctuation keeps digits free of separators.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("accept-audio-volume", true);
            params.put("vad.endpoint-timeout", 0);
            params.put("disable-punctuation", true);
            String json = new JSONObject(params).toString();
            eventManager.send("asr.start", json, null, 0, 0);
        }
    }

    /**
     * 提供给子类调用的合成方法
     *
     * @param text
     */
    protected void speak(String text) {
        // Silently does nothing when the Baidu synthesizer was never created, for example with
        // engine 0 or auto voice off.
        if (null == baiduSynthesizer) {
            KLog.e("mSpeechSynthesizer", "[ERROR], 初始化失败");
            return;
        }
        // Set at once rather than waiting for onSpeechStart.
        isSpeaking = true;
        // Recognition is cancelled during playback; baiduListener's finish or error callback
        // starts it again.
        if (null != voiceDialog && voiceDialog.isShowing()) {
            cancelAsr();
        }
        String temp = text;
        // Dashes are removed before speaking, so "138-1234-5678" is spoken as "13812345678".
        if (text.contains("-")) {
            temp = text.replaceAll("-", "");
        }
        int result = baiduSynthesizer.speak(temp);
        // A non-zero result means no finish callback will come, so the flag is cleared here to
        // keep it from staying set.
        if (result != 0) {
            isSpeaking = false;
            KLog.e("mSpeechSynthesizer", "合成失败;" + result);
        }
    }

    /**
     * 讯飞语音合成
     *
     * @param text
     */
    protected void speakWithIflytek(String text) {
        if (null == iflytekSynthesizer) {
            // 创建合成对象失败
            KLog.e("tts", "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }
        isSpeaking = true;
        if (null != voiceDialog && voiceDialog.isShowing()
                && null != speechRecognizer && speechRecognizer.isListening()) {
            // Listening is stopped only if it is active; iflytekSynthesizerListener.onCompleted
            // restarts it.
            speechRecognizer.stopListening();
        }
        String temp = text;
        if (text.contains("-")) {
            temp = text.replaceAll("-", "");
        }
        //开始合成
        int result = iflytekSynthesizer.startSpeaking(temp, iflytekSynthesizerListener);
        if (ErrorCode.SUCCESS != result) {
            isSpeaking = false;
            KLog.e("tts", "语音合成失败,错误码: " + result);
        }
    }

    private void cancelAsr() {
        if (eventManager != null) {
            eventManager.send("asr.cancel", null, null, 0, 0);
        }

    }

    // 配置语音识别器
    public void configureRecognizer() {
        // Setting PARAMS to null clears any earlier settings before the new ones are applied.
        if (this.speechRecognizer != null) {
            // 清空参数
            this.speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
            // 设置识别引擎
            this.speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置返回结果格式
            this.speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

            // 设置语言
            this.speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            this.speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
            this.speechRecognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            this.speechRecognizer.setParameter(SpeechConstant.VAD_EOS, "2000");
            // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
            this.speechRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");

            // 设置音频格式和保存路径
            this.speechRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
            // Recorded audio is written to StoragePaths.iatFilePath; startListening requests
            // storage write permission along with audio recording.
            this.speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, StoragePaths.iatFilePath);
        }
    }

    /**
     * EasyPermissions calls this method again when request 123 is granted, so listening starts
     * without another tap.
     */
    @AfterPermissionGranted(123)
    private void startListening() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // Engine 0 depends on speechRecognizer, which initRecognizer creates only when engine
            // 0 was selected at that time.
            if (this.recognizeEngine == 0) {
                // 开始听写操作
                int ret = speechRecognizer.startListening(recognizerListener);
                if (ret != ErrorCode.SUCCESS) {
                    showToast("听写失败,错误码：" + ret);
                }
            } else if (this.recognizeEngine == 1) {
                startAsr();
            }
        } else {
            // Request code 123 matches the annotation above and the "enable recording" toast in
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_record), 123, perms);
        }
    }

    // 显示语音输入弹窗并开始识别
    protected void showVoiceDialog() {
        // The dialog is built once and reused; its cancel listener stops whichever engine is
        // selected and plays the off sound.
        if (null == voiceDialog) {
            voiceDialog = new Dialog(getActivity(), R.style.VoiceDialog);
            View voiceDialogView = LayoutInflater.from(getContext()).inflate(R.layout.voice_input, null);
            voiceDialog.setContentView(voiceDialogView);
            voiceAnimateView = voiceDialogView.findViewById(R.id.iv_voice_animate);
            Window dialogWindow = voiceDialog.getWindow();
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(wl);
            voiceDialog.setCancelable(true);
            // Back press or an outside touch cancels the dialog, which is the path that stops
            // recognition.
            voiceDialog.setCanceledOnTouchOutside(true);
            voiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (recognizeEngine == 0) {
                        speechRecognizer.cancel();
                    } else if (recognizeEngine == 1) {
                        cancelAsr();
                    }
                    playRawResource(R.raw.off);
                }
            });

        }
        // A call while the dialog is already showing is ignored, so it does not restart listening
        // or discard a half-spoken number.
        if (!voiceDialog.isShowing()) {
            playRawResource(R.raw.on);
            voiceDialog.show();
            // Clears any fragment left from the previous session so it is not joined to new input.
            partialPhone = ""; // 清除记录
            startListening();
        }

    }

    protected void playRawResource(int resId) {
        try {
            // A raw resource sits inside the APK, so the player gets the file descriptor together
            // with its start offset and length; an IOException is only printed.
            AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            AudioPlayer.play(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), null);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the digits are kept. Eleven digits go straight to handlePhoneNumber. A shorter result
     * is kept as partialPhone and joined to the next one: "138" then "12345678" makes 11 digits
     * and is accepted, while "138" then "1234" makes 7 and both parts are dropped with a request
     * to repeat.
     */
    private void handleSpokenPhone(String spokenPhone) {
        if (!TextUtils.isEmpty(spokenPhone)) {
            // 去除所有非数字字符
            spokenPhone = spokenPhone.replaceAll("\\D", "");
        }
        if (spokenPhone.length() == 11) {
            handlePhoneNumber(spokenPhone);
            partialPhone = "";
        } else if (spokenPhone.length() < 11) {
            // An empty result also lands here: it stores "" and only prompts the user to keep
            // talking.
            if (TextUtils.isEmpty(partialPhone)) {
                partialPhone = spokenPhone;
                showToast("请继续说~");
            } else {
                String temp = partialPhone + spokenPhone;
                if (temp.length() == 11) {
                    handlePhoneNumber(temp);
                    partialPhone = "";
                } else {
                    partialPhone = "";
                    showToast("请靠近麦克风，再说一遍～");
                }
            }
        } else {
            partialPhone = "";
            showToast("请靠近麦克风，再说一遍～");
        }
    }

    /**
     * Receives each complete 11-digit number; its return value is not used in this class.
     */
    protected abstract boolean handlePhoneNumber(String phoneNumber);

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Callback for Baidu recognition events; ready, begin and end are only placeholders.
        if (name.equals("asr.ready")) {
            // 引擎准备就绪，可以开始说话
        } else if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
        } else if (name.equals("asr.end")) {
            // 检测到用户的已经停止说话
        } else if (name.equals("asr.partial")) {
            AsrResult asrResult = AsrResult.parse(params);
            String[] results = asrResult.getResults();
            if (!asrResult.isPartial()) {
                // Partial results grow with each word heard, so only the first candidate of the
                // final result is used. asr.finish below is checked only for errors.
                handleSpokenPhone(results[0]);
            }
        } else if (name.equals("asr.finish")) {
            // Final text is taken from asr.partial above, so asr.finish is used only to report
            // errors.
            AsrResult asrResult = AsrResult.parse(params);
            if (asrResult.hasError()) {
                showToast("errCode:" + asrResult.getErrCode()
                        + ";" + asrResult.getErrMsg());
            }
        } else if (name.equals("asr.long-speech.finish")) {
            // Restarting after long speech ends keeps Baidu recognition running until cancelAsr is
            // called.
            startAsr();
        } else if (name.equals("asr.volume")) {
            // Baidu volume-percent feeds the icon, which is why engine 1 uses its own thresholds
            // in VolumeHandler.
            VolumeInfo volumeInfo = parseVolume(params);
            Message message = new Message();
            message.what = 0;
            message.arg1 = volumeInfo.volumePercent;
            volumeHandler.handleMessage(message);
        }
    }

    /**
     * If a key is missing, the exception is printed and the fields keep -1. A -1 is below every
     * threshold, so the icon flickers between the two lowest levels.
     */
    private VolumeInfo parseVolume(String jsonStr) {
        VolumeInfo volumeInfo = new VolumeInfo();
        volumeInfo.rawJson = jsonStr;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            volumeInfo.volumePercent = jsonObject.getInt("volume-percent");
            volumeInfo.volume = jsonObject.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return volumeInfo;
    }

    /**
     * Parameters are applied later, in synthesizerInitListener, once init reports success.
     */
    private void initIflytekSynthesizer() {
        if (null == iflytekSynthesizer) {
            // 创建合成对象
            iflytekSynthesizer = SpeechSynthesizer.createSynthesizer(
                    getActivity(), synthesizerInitListener);

        }
    }

    // 配置语音合成器
    private void configureSynthesizer() {
        if (iflytekSynthesizer != null) {
            // 清空参数
            iflytekSynthesizer.setParameter(SpeechConstant.PARAMS, null);
            // 引擎类型
            iflytekSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            //设置在线合成发音人
            iflytekSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "vixf");

            //设置合成语速
            iflytekSynthesizer.setParameter(SpeechConstant.SPEED, "80");
            //设置合成音调
            iflytekSynthesizer.setParameter(SpeechConstant.PITCH, "50");
            //设置合成音量
            iflytekSynthesizer.setParameter(SpeechConstant.VOLUME, "100");
            //设置播放器音频流类型
            iflytekSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
            // 设置播放合成音频打断音乐播放
            iflytekSynthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
            // 设置音频格式和保存路径
            iflytekSynthesizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
            // Synthesized audio is also written to StoragePaths.ttsFilePath.
            iflytekSynthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, StoragePaths.ttsFilePath);
        }
    }

    /**
     * Creates only the recognizer of the selected engine. If recognizeEngine is changed later
     * without calling this again, the other engine's object stays null.
     */
    protected void initRecognizer() {
        if (this.recognizeEngine == 0) {
            if (this.speechRecognizer == null) {
                this.speechRecognizer = SpeechRecognizer.createRecognizer(getActivity(), recognizerInitListener);
            }
        } else if (this.recognizeEngine == 1) {
            if (null == this.eventManager) {
                this.eventManager = EventManagerFactory.create(getActivity(), "asr");
                this.eventManager.registerListener(this);
            }
        }
    }

    /**
     * The synthesizer follows the same engine number as recognition: 0 gives iFlytek and 1 gives
     * Baidu.
     */
    protected void initAutoVoice() {
        boolean isAutoVoice = preferences.getBoolean("should_phone_auto_voice", false);
        if (isAutoVoice) {
            if (this.recognizeEngine == 0) {
                initIflytekSynthesizer();
            } else if (this.recognizeEngine == 1) {
                initBaiduSynthesizer();
            }
        }
    }

    /**
     * Stops and releases each engine object that was created; only the Baidu synthesizer field is
     * reset to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != speechRecognizer) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }

        if (null != iflytekSynthesizer) {
            // 退出时释放连接
            iflytekSynthesizer.stopSpeaking();
            iflytekSynthesizer.destroy();
        }

        if (eventManager != null) {
            eventManager.send("asr.cancel", "{}", null, 0, 0);
        }

        if (null != baiduSynthesizer) {
            baiduSynthesizer.stop();
            baiduSynthesizer.release();
            baiduSynthesizer = null;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 将请求权限的结果通知转发EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing to do here, since startListening is rerun through its annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        KLog.d("debug", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // The toast and settings dialog appear only when a permission is permanently denied; code
        // 4 is treated as a camera and storage request.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == 123) {
                showToast("请开启录音权限");
            } else if (requestCode == 4) {
                showToast("请开启相机和访问存储权限");
            }
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private class VolumeInfo {
        private String rawJson;
        /**
         * -1 marks a value that was not parsed.
         */
        private int volumePercent = -1;
        private int volume = -1;
    }

    /**
     * Holds the fragment weakly so the handler does not keep it alive; messages that arrive after
     * it is collected are ignored.
     */
    private static class VolumeHandler extends Handler {
        private final WeakReference<BaseSpeechFragment> fragmentRef;

        VolumeHandler(BaseSpeechFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSpeechFragment fragment = fragmentRef.get();

            if (null != fragment) {
                // 处理音量动画变化
                if (msg.what == 0 && fragment.voiceAnimateView != null) {
                    int index;
                    // The iFlytek level (engine 0) is checked against 26, 22, 18, 14, 9 and 4, and
                    // the Baidu percent against 84, 68, 52, 36, 20 and 4. For example, a Baidu
                    // level of 60 passes 52 and selects index 4, which is voice_5.
                    if (msg.arg1 >= (fragment.recognizeEngine == 0 ? 26 : 84)) {
                        index = 6;
                    } else if (msg.arg1 >= (fragment.recognizeEngine == 0 ? 22 : 68)) {
                        index = 5;
                    } else if (msg.arg1 >= (fragment.recognizeEngine == 0 ? 18 : 52)) {
                        index = 4;
                    } else if (msg.arg1 >= (fragment.recognizeEngine == 0 ? 14 : 36)) {
                        index = 3;
                    } else if (msg.arg1 >= (fragment.recognizeEngine == 0 ? 9 : 20)) {
                        index = 2;
                    } else if (msg.arg1 >= (fragment.recognizeEngine == 1 ? 4 : 4)) {
                        index = 1;
                    } else {
                        index = fragment.random.nextInt(2);
                    }
                    fragment.voiceAnimateView.setImageResource(fragment.voiceIcons[index]);
                }
            }
        }
    }
}
