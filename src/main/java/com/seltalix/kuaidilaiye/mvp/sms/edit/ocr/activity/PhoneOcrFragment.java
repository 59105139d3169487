/*
 * Hosts the camera screen that reads mobile numbers from parcels and collects them into an
 * editable list, with optional waybill-number capture and a pickup-code serial attached to each
 * row. Recognition runs either through the shared local engine in OcrUtils, driven by ScanHandler
 * messages, or through the presenter for cloud recognition of a captured photo. Either path, plus
 * manual typing, ends in handlePhoneNumber, which builds the serial, inserts a row at the top and
 * persists the draft. The camera, handler and accelerometer listener are created in onResume and
 * torn down in onPause, so they exist only while the fragment is resumed. A preference flag set
 * across that resume/pause pair lets the next resume spot a session that ended without pausing and
 * offer to upload the day's log.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.hubert.library.HighLight;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.constant.StoragePaths;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.util.DateUtils;
import com.seltalix.kuaidilaiye.util.DeviceInfo;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.seltalix.kuaidilaiye.util.NetworkUtils;
import com.seltalix.kuaidilaiye.mvp.sms.edit.BaseSpeechFragment;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.CameraPreview;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.ViewfinderView;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.handler.ScanHandler;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.RecogBuffer;
import com.recogEngine.RecogEngine;
import com.socks.library.KLog;
import com.tencent.mars.xlog.Log;
import com.xw.repo.XEditText;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.RealmList;
import io.techery.progresshint.ProgressHintDelegate;
import io.techery.progresshint.addition.widget.VerticalSeekBar;

import java.io.File;
import java.util.Date;

import org.parceler.Parcels;

public class PhoneOcrFragment extends BaseSpeechFragment implements
  SensorEventListener, FABProgressListener, PhoneOcrContract.View
{

  @BindView(R.id.ck_scan_waybill) AppCompatCheckBox ck_scan_waybill;
  @BindView(R.id.viewfinder_ocr) ViewfinderView viewfinder_ocr;
  @BindView(R.id.et_ocr_input_phone) XEditText et_ocr_input_phone;
  @BindView(R.id.spinner_ocr_bianhao) Spinner spinner_ocr_bianhao;
  @BindView(R.id.et_input_ocr_bianhao1) AppCompatEditText et_input_ocr_bianhao1;
  @BindView(R.id.et_input_ocr_bianhao2) AppCompatEditText et_input_ocr_bianhao2;
  @BindView(R.id.rl_ocr_preview) RelativeLayout rl_ocr_preview;
  @BindView(R.id.seekbar_parent) VerticalSeekBarWrapper seekbar_parent;
  @BindView(R.id.seekbar_vertical) VerticalSeekBar seekbar_vertical;
  @BindView(R.id.iv_flash_light) ImageButton iv_flash_light;
  @BindView(R.id.fabProgressCircle) FABProgressCircle mFABProgressCircle;
  @BindView(R.id.tv_ocr_notice) TextView tv_ocr_notice;
  @BindView(R.id.tv_ocr_count) TextView tv_ocr_count;
  @BindView(R.id.rv_ocr_phones) RecyclerView rv_ocr_phones;
  @BindView(R.id.tv_ocr_mode) TextView tv_ocr_mode;
  @BindView(R.id.viewfinder_space) RelativeLayout viewfinder_space;
  @BindView(R.id.tv_scan_waybillno) TextView tv_scan_waybillno;

  /**
   * True from the moment a captured photo is handed to the presenter until showRecognizedPhone or
   * hideProgress reports back; the capture button refuses new requests while it is set.
   */
  public boolean recognizing;

  /**
   * Backing list for the rows; index 0 is always the most recently added phone, because addPhone
   * inserts at position 0.
   */
  public OcrPhoneListAdapter phoneAdapter;

  /**
   * Created in onResume and cleared in onPause, so it is null while paused; callers that post to
   * it rely on the fragment being resumed.
   */
  public ScanHandler scanHandler;

  private SensorManager sensorManager;

  private Sensor accelerometer;

  /**
   * Previous accelerometer reading, compared against each new sample to decide whether the phone
   * moved enough to refocus.
   */
  private float lastX;
  private float lastY;
  private float lastZ;
  /**
   * Wall-clock time of the last processed sensor sample; starts at 0, so the first event always
   * passes the one-second throttle.
   */
  private long lastSensorTime;

  private CameraPreview cameraPreview;

  private boolean flashOn;
  /**
   * Selected serial mode from the spinner: 0 builds the code from a fixed prefix plus an
   * auto-incrementing counter, 1 uses the first field alone, 2 attaches no code and locks the
   * first field.
   */
  private int serialMode = 0;
  /**
   * Holds the first serial field's text while mode 2 has it cleared, so switching back to mode 0
   * or 1 can restore it.
   */
  private String savedSerial;

  private PhoneOcrContract.Presenter presenter;

  @Override
  public void setPresenter(PhoneOcrContract.Presenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Selects cloud recognition (capture a photo on demand) instead of the continuous local scan
   * loop; persisted under is_cloud_engine_mode.
   */
  public boolean cloudEngineMode;
  /**
   * Set when the user switches engines and cleared when a cloud capture is requested; read from
   * outside this class.
   */
  public boolean engineToggled;
  private DraftBox draftBox;
  public boolean scanWaybill;
  /**
   * Identifier of the parent draft; when empty, saveDraftBox and discardDraft do nothing, so the
   * list is only persisted for a screen opened with a draft id or restored with one.
   */
  private String draftBoxId;

  public static PhoneOcrFragment newInstance() {
    return new PhoneOcrFragment();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Copies the live adapter list into the draft before parceling, so a recreated fragment gets
    // back every row, including ones added since the last save.
    draftBox.setList((RealmList) phoneAdapter.getData());

    outState.putParcelable("crash_save_draft_data", Parcels.wrap(draftBox));
    outState.putString("DRAFT_BOX_ID", draftBoxId);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_phone_ocr, container, false);

    ButterKnife.bind(this, view);

    // Restore order matters: the saved draft and id come first, then an id passed in the launching
    // intent overrides the saved one, and only when no draft was restored is a fresh one built.
    if (savedInstanceState != null) {
      draftBox = Parcels.unwrap(savedInstanceState.getParcelable("crash_save_draft_data"));
      draftBoxId = savedInstanceState.getString("DRAFT_BOX_ID");
    }
    if (getActivity().getIntent().hasExtra("DRAFT_BOX_ID")) {
      draftBoxId = getActivity().getIntent().getStringExtra("DRAFT_BOX_ID");
    }
    if (draftBox == null) {
      draftBox = new DraftBox();
      // The fixed id ocr_phones is the same id discardDraft passes to deleteDraft, so both refer
      // to the same stored draft.
      draftBox.setId("ocr_phones");
      draftBox.setOwerphone(userInfo == null ? "" : userInfo.getPhone());
      draftBox.setParentDraftId(draftBoxId);
    }

    initViews(view);

    return view;
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The engine is static and shared; it is created only if absent and released in onDestroy, so
    // a second instance reuses an engine that is already initialised.
    if (OcrUtils.engine == null) {
      OcrUtils.engine = new RecogEngine();
      OcrUtils.engine.initEngine();
    }

    scanWaybill = preferences.getBoolean("is_scan_waybill", false);

    sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager != null) {
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    cloudEngineMode = preferences.getBoolean("is_cloud_engine_mode", false);
  }

  /**
   * Builds the hint shown above the scan frame; the first and last characters, the asterisks, are
   * coloured green, and the wording depends on whether waybill scanning is on.
   */
  private void updateNotice() {
    String text = "* 请将" + (scanWaybill ? "手机号、单号" : "手机号") + "放置在扫描框内 *";
    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    ForegroundColorSpan span = new ForegroundColorSpan(Color.GREEN);
    ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ForegroundColorSpan span2 = new ForegroundColorSpan(Color.GREEN);
    ssb.setSpan(span2, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    tv_ocr_notice.setText(ssb);
  }

  public void initViews(View view) {
    updateNotice();

    rv_ocr_phones.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Reuses the restored draft's list when there is one, so rows survive recreation; otherwise
    // starts from an empty RealmList, which saveDraftBox and onSaveInstanceState later cast back
    // to RealmList.
    phoneAdapter = new OcrPhoneListAdapter(draftBox != null && draftBox.getList() != null ? draftBox.getList() : new RealmList<SmsPhone>());
    HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getActivity())
      .color(ContextCompat.getColor(getContext(), R.color.gray_3))
      .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size))
      .build();
    rv_ocr_phones.addItemDecoration(decoration);
    phoneAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        if (view.getId() == R.id.iv_ocr_num_del) {
          // Only the top row in mode 0 offers to roll the counter back, because that row is the
          // latest insert and holds the value the counter was just advanced past; any other
          // deletion removes the row directly.
          if (position == 0 && serialMode == 0) {
            showDeleteDialog(position);
          } else {
            removeItem(position);
          }
        }
      }
    });
    rv_ocr_phones.setAdapter(phoneAdapter);
    // Hides the keyboard on any touch-down in the list except one landing inside a row's phone,
    // serial or waybill field; returning false always leaves the touch to the rows.
    rv_ocr_phones.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          View child = rv.findChildViewUnder(event.getX(), event.getY());
          if (child == null) {
            hideKeyboard(et_ocr_input_phone);
            return false;
          }
          View etPhone = child.findViewById(R.id.xedit_phone_ocr);
          View etSerial = child.findViewById(R.id.et_ocr_serial_no);
          View etWaybill = child.findViewById(R.id.xedit_waybill);
          if (etPhone == null || etSerial == null || etWaybill == null) {
            hideKeyboard(et_ocr_input_phone);
            return false;
          }

          // 点击条目中的输入框时不隐藏键盘
          if (!DisplayUtils.isTouchInView(etPhone, event)
            && !DisplayUtils.isTouchInView(etSerial, event)
            && !DisplayUtils.isTouchInView(etWaybill, event)) {
            hideKeyboard(et_ocr_input_phone);
          }
        }
        return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }
    });

    spinner_ocr_bianhao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection is written to last_serial_mode right away so the next launch opens in the
        // same mode.
        serialMode = position;
        preferences.edit().putInt("last_serial_mode", serialMode).apply();
        et_input_ocr_bianhao2.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        et_input_ocr_bianhao1.setHint(position == 0 ? "定" : null);
        et_input_ocr_bianhao1.setFocusable(position != 2);
        et_input_ocr_bianhao1.setFocusableInTouchMode(position != 2);

        // Entering mode 2 stashes any non-empty first-field text in savedSerial and clears the
        // field; leaving mode 2 puts it back and forgets it. Example: field holds A, switch to 2
        // stores A and blanks it, switch to 1 restores A.
        if (position == 2) {
          if (!TextUtils.isEmpty(et_input_ocr_bianhao1.getText().toString())) {
            savedSerial = et_input_ocr_bianhao1.getText().toString();
          }
          et_input_ocr_bianhao1.setText(null);
        } else {
          if (!TextUtils.isEmpty(savedSerial)) {
            et_input_ocr_bianhao1.setText(savedSerial);
          }
          savedSerial = null;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Both serial fields save every edit to preferences, which is what the restore block below
    // reads on the next launch.
    et_input_ocr_bianhao1.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        preferences.edit().putString("last_serial1_str", s.toString()).apply();
      }
    });
    et_input_ocr_bianhao2.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        preferences.edit().putString("last_serial2_str", s.toString()).apply();
      }
    });

    // The listeners are attached before these values are restored, so setting the texts writes the
    // same values straight back to preferences.
    serialMode = preferences.getInt("last_serial_mode", 0);
    spinner_ocr_bianhao.setSelection(serialMode);
    et_input_ocr_bianhao1.setText(preferences.getString("last_serial1_str", null));
    et_input_ocr_bianhao1.setSelection(et_input_ocr_bianhao1.getText().toString().length());
    et_input_ocr_bianhao1.requestFocus();
    et_input_ocr_bianhao2.setText(preferences.getString("last_serial2_str", null));

    // Groups typed digits as 3-4-4, so a full 11-digit number reaches 13 characters once the two
    // separators are counted, which is the length the listener waits for.
    et_ocr_input_phone.setPattern(new int[]{3, 4, 4});
    et_ocr_input_phone.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // At 13 trimmed characters the number is taken as complete and recorded; handlePhoneNumber
        // always returns true, so the field is then cleared for the next entry.
        if (s != null && s.toString().trim().length() == 13) {
          if (handlePhoneNumber(s.toString().trim())) {
            s.clear();
          }
        }
      }
    });
    updateCount();

    updateEngineViews();
    ck_scan_waybill.setChecked(scanWaybill);
    ck_scan_waybill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scanWaybill = isChecked;
        onScanWaybillToggled();
      }
    });
    // Starts the zoom slider at 30; each change is forwarded to the camera, which exists only
    // while resumed.
    seekbar_vertical.setProgress(30);
    seekbar_vertical.getHintDelegate().setHintAdapter(new ProgressHintDelegate.SeekBarHintAdapter() {
      @Override
      public String getHint(SeekBar seekBar, int progress) {
        return "调焦 " + String.valueOf(progress);
      }
    });
    seekbar_vertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        cameraPreview.setCameraZoom(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    mFABProgressCircle.attachListener(this);

    // The guide is shown until it has been dismissed once; the 800 ms delay lets the preview
    // layout settle so the highlighted mode label has its final bounds.
    if (preferences.getInt("is_cloud_ocr_guide", 0) == 0) {
      rl_ocr_preview.postDelayed(new Runnable() {
        @Override
        public void run() {
          showGuide();
        }
      }, 800);
    }
  }

  private void showGuide() {
    NewbieGuide.with(getActivity())
      .setLabel("guide_view_cloud_ocr")
      .setOnGuideChangedListener(new OnGuideChangedListener() {
        @Override
        public void onShowed(com.app.hubert.library.Controller controller) {

        }

        @Override
        public void onRemoved(com.app.hubert.library.Controller controller) {
          // Marking the guide as seen on removal stops initViews from scheduling it again.
          preferences.edit().putInt("is_cloud_ocr_guide", 1).apply();
        }
      })
      .addHighLight(tv_ocr_mode, HighLight.Type.RECTANGLE)
      .setLayoutRes(R.layout.view_guide_cloud_ocr)
      .alwaysShow(true)
      .show();
  }

  /**
   * Persists the new waybill setting, tells the user what to place in the frame and refreshes the
   * notice text to match.
   */
  private void onScanWaybillToggled() {
    preferences.edit().putBoolean("is_scan_waybill", scanWaybill).apply();
    showScanTip("请将" + (scanWaybill ? "手机号、单号" : "手机号") + "放置在扫描框内");
    updateNotice();
  }

  private void showScanTip(String tips) {
    showMessage(tips);
  }

  /**
   * Removes the row, then refreshes the count and saves the draft so the stored list matches what
   * is on screen.
   */
  private void removeItem(int position) {
    phoneAdapter.remove(position);
    playRawResource(R.raw.movemenu);
    updateCount();
    saveDraftBox();
  }

  private void showDeleteDialog(final int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ColorAlertDialog);
    builder.setMessage("删除的同时是否回退一下递增位置的货码计数？");
    builder.setPositiveButton("删除并回退", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        removeItem(position);
        // Steps the counter back by one after deleting. Example: the top row took code A07, the
        // counter now shows 08, and rolling back restores 07. The parse guard keeps the field from
        // being set to a negative number.
        String incSerial = et_input_ocr_bianhao2.getText().toString().trim();
        if (!TextUtils.isEmpty(incSerial)) {
          String updateSerial = DeviceInfo.decrementPadded(String.valueOf(incSerial));
          if (!TextUtils.isEmpty(updateSerial) && Integer.parseInt(updateSerial) >= 0) {
            et_input_ocr_bianhao2.setText(updateSerial);
          }
        }
      }
    });
    builder.setNegativeButton("仅删除", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        removeItem(position);
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void hideKeyboard(View view) {
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A new preview is built on every resume and inserted at index 0, beneath the overlay views in
    // the same layout, because onPause releases and removes the previous one.
    cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, CameraPreview.LayoutMode.FitToParent);
    rl_ocr_preview.addView(cameraPreview, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    if (accelerometer != null) {
      sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    if (scanHandler == null) {
      scanHandler = new ScanHandler(this, cameraPreview);
    }
    // The first scan message is delayed by a second, giving the freshly created preview time to
    // open the camera.
    scanHandler.sendEmptyMessageDelayed(0, 1000);

    presenter.subscribe();

    // probably_native_crash is set to 1 below and cleared in onPause, so finding it still 1 here
    // means the previous session ended without pausing; the dialog is offered only if today's log
    // file exists and the user has not opted out.
    if (preferences.getInt("probably_native_crash", 0) == 1
      && preferences.getInt("key_show_native_crash_warn", 0) == 0) {
      final File logFile = new File(StoragePaths.logDirPath, "Kdly_" + DateUtils.formatDate(new Date(), "yyyyMMdd") + ".xlog");
      if (logFile.exists()) {
        rl_ocr_preview.postDelayed(new Runnable() {
          @Override
          public void run() {
            showCrashDialog(logFile);
          }
        }, 800);
      }
    }
    // Written after the check so this session's own flag cannot trigger the warning; it stays 1
    // until onPause clears it.
    preferences.edit().putInt("probably_native_crash", 1).apply();

    updateFabLayout();
  }

  /**
   * Posted so the change runs after layout; cloud mode shows the capture button and moves the
   * flash button to the bottom, local mode hides the capture button and centres the flash button.
   */
  private void updateFabLayout() {
    mFABProgressCircle.post(new Runnable() {
      @Override
      public void run() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_flash_light.getLayoutParams();
        if (cloudEngineMode) {
          mFABProgressCircle.setVisibility(View.VISIBLE);
          mFABProgressCircle.bringToFront();
          params.removeRule(RelativeLayout.CENTER_IN_PARENT);
          params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
          mFABProgressCircle.setVisibility(View.GONE);
          params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        iv_flash_light.setLayoutParams(params);
      }
    });
  }

  @Override
  public void showLoading(boolean show, String message) {
    showProgress(show, message);
  }

  @Override
  public void showMessage(String text) {
    showToast(text);
  }

  @Override
  public void onLogUploaded(boolean uploaded) {
    showMessage(uploaded ? "谢谢反馈！我们将尽快排查错误" : "日志发送失败");
  }

  private void showCrashDialog(final File logFile) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ColorAlertDialog);
    View view = getLayoutInflater().inflate(R.layout.layout_dialog_msg, null);
    TextView tv_msg = view.findViewById(R.id.tv_dialog_msg);
    // The dialog's checkbox serves as the do-not-show-again option; its state is read only when
    // the dialog is dismissed, whichever button closed it.
    final AppCompatCheckBox ck_not_tip = view.findViewById(R.id.ck_save_model);
    ck_not_tip.setVisibility(View.VISIBLE);
    ck_not_tip.setText("不再提示");
    tv_msg.setText("系统检测到您刚才扫描时可能闪退了，请发送日志帮助我们定位问题，从而提高您手机扫描的稳定性，谢谢。");
    builder.setTitle("异常反馈");
    builder.setView(view);
    builder.setPositiveButton("发送日志", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        presenter.uploadLog(logFile);
      }
    });
    builder.setNegativeButton("忽略", null);
    AlertDialog dialog = builder.create();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (ck_not_tip.isChecked()) {
          preferences.edit().putInt("key_show_native_crash_warn", 1).apply();
        }
      }
    });
    dialog.show();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Teardown order: cancel focus, stop the handler so no further scan messages reach the camera,
    // then release and detach the preview.
    cameraPreview.cancelFocus();

    if (scanHandler != null) {
      scanHandler.quit();
      scanHandler = null;
    }
    cameraPreview.releaseCamera();
    rl_ocr_preview.removeView(cameraPreview);
    cameraPreview = null;
    if (sensorManager != null) {
      sensorManager.unregisterListener(this);
    }

    // Clearing the flag on a normal pause is what lets the next onResume tell an orderly exit from
    // one that never reached onPause.
    preferences.edit().putInt("probably_native_crash", 0).apply();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Ends the shared engine and nulls it so the next onCreate builds a fresh one.
    if (OcrUtils.engine != null) {
      OcrUtils.engine.endEngine();
      OcrUtils.engine = null;
    }
    presenter.unsubscribe();

    // Closes the xlog appender, flushing the log file that the crash dialog may later upload.
    Log.appenderClose();
  }

  /**
   * Refocuses when the phone moves. Samples are throttled to one per second, and any axis changing
   * by more than 0.2 since the previous sample triggers autofocus if the camera is open and not
   * already focusing. Example: x goes from 0.05 to 0.40, a delta of 0.35, so focus is triggered.
   */
  @Override
  public void onSensorChanged(SensorEvent event) {

    if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
      return;
    }

    long currentUpdateTime = System.currentTimeMillis();
    long timeInterval = currentUpdateTime - lastSensorTime;
    if (timeInterval <= 1000) {
      return;
    }
    lastSensorTime = currentUpdateTime;

    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];

    // When the preview's torchOn flag is false, the baseline is seeded from the current sample so
    // the first comparison yields zero deltas, and the flag is then set.
    if (!cameraPreview.torchOn) {
      lastX = x;
      lastY = y;
      lastZ = z;
      cameraPreview.torchOn = true;
    }

    float deltaX = Math.abs(lastX - x);
    float deltaY = Math.abs(lastY - y);
    float deltaZ = Math.abs(lastZ - z);

    double MAX_ACCELERATE_DELTA_VALUE = 0.2;

    if (cameraPreview.camera != null && !(deltaX <= MAX_ACCELERATE_DELTA_VALUE) && !cameraPreview.focusing) {
      cameraPreview.triggerAutoFocus();
    }

    if (cameraPreview.camera != null && !(deltaY <= MAX_ACCELERATE_DELTA_VALUE) && !cameraPreview.focusing) {
      cameraPreview.triggerAutoFocus();
    }

    if (cameraPreview.camera != null && !(deltaZ <= MAX_ACCELERATE_DELTA_VALUE) && !cameraPreview.focusing) {
      cameraPreview.triggerAutoFocus();
    }

    // The baseline advances every processed sample, so only changes between consecutive readings,
    // about a second apart, count as movement.
    lastX = x;
    lastY = y;
    lastZ = z;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  /**
   * Sizes the overlays to the crop rectangle: the notice fills the space above the frame, the
   * spacer matches the frame's height and the zoom slider takes the width to its left. It must run
   * after OcrUtils.cropRect has been computed.
   */
  public void adjustPreviewLayout() {

    Camera.Size pre = cameraPreview.getPreviewSize();
    KLog.d("preview", "preWidth:--->" + pre.width + ";" + "preHeight:--->" + pre.height);
    KLog.d("preview", "layoutWidth:--->" + cameraPreview.layoutWidth + ";" + "layoutHeight:--->" + cameraPreview.layoutHeight);

    RelativeLayout.LayoutParams ntParams = (RelativeLayout.LayoutParams) tv_ocr_notice.getLayoutParams();
    ntParams.height = OcrUtils.cropRect.top;
    tv_ocr_notice.setLayoutParams(ntParams);

    RelativeLayout.LayoutParams spParams = (RelativeLayout.LayoutParams) viewfinder_space.getLayoutParams();
    spParams.height = OcrUtils.cropRect.height();
    viewfinder_space.setLayoutParams(spParams);

    RelativeLayout.LayoutParams skParams = (RelativeLayout.LayoutParams) seekbar_parent.getLayoutParams();
    skParams.width = OcrUtils.cropRect.left;
    seekbar_parent.setLayoutParams(skParams);
  }

  /**
   * Local-engine result path: the buffer is stored on OcrUtils and its characters are formatted
   * into a mobile number and recorded. In local mode, message 6 is queued two seconds later to
   * keep the scan loop going.
   */
  public void onRecogResult(RecogBuffer buffer, Bitmap previewBitmap) {

    OcrUtils.buffer = buffer;

    handlePhoneNumber(OcrUtils.formatMobile(buffer.charBuffer));

    if (!cloudEngineMode) {
      scanHandler.sendEmptyMessageDelayed(6, 2000);
    }
  }

  /**
   * Cloud path: plays the shutter sound, marks recognition as in progress and hands the image data
   * to the presenter, which answers through showRecognizedPhone or hideProgress.
   */
  public void onPictureTaken(String data) {
    playRawResource(R.raw.takephoto);
    recognizing = true;
    mFABProgressCircle.show();
    presenter.readPhoneFromImage(data);
  }

  @Override
  public void hideProgress() {
    recognizing = false;
    mFABProgressCircle.hide();
  }

  @Override
  public void showRecognizedPhone(String data) {
    recognizing = false;
    mFABProgressCircle.hide();
    handlePhoneNumber(data);
  }

  @Override
  public void onFABProgressAnimationEnd() {
    KLog.e("FAB", "onFABProgressAnimationEnd");
  }

  /**
   * Attaches a scanned waybill number to the newest row unless any row already carries it. With an
   * empty list the scan is rejected, since there is no phone to attach it to.
   */
  public void onScanned(String data) {
    boolean isRepeat = false;
    if (phoneAdapter.getData().size() > 0) {
      for (int i = 0; i < phoneAdapter.getData().size(); i++) {
        if (data.equals(phoneAdapter.getData().get(i).getCourierNo())) {
          isRepeat = true;
          break;
        }
      }

      if (!isRepeat) {
        phoneAdapter.getData().get(0).setCourierNo(data);
        phoneAdapter.notifyItemChanged(0);
        rv_ocr_phones.smoothScrollToPosition(0);
        saveDraftBox();
        playRawResource(R.raw.scan);
      } else {
        showToast("单号" + data + "重复扫描");
        playRawResource(R.raw.wrong);
      }
    } else {
      showToast("请先录入手机号，再扫描单号");
      playRawResource(R.raw.wrong);
    }

    // The scan loop is re-armed after every waybill scan, accepted or rejected, but only in local
    // mode.
    if (!cloudEngineMode) {
      scanHandler.sendEmptyMessageDelayed(6, 2000);
    }
  }

  @Override
  protected boolean handlePhoneNumber(String phoneNumber) {
    // Builds the row's code from the serial mode. Mode 0 joins prefix and counter, treating an
    // empty counter as 0, so prefix A with an empty counter gives A0. Mode 1 uses the prefix
    // alone, and mode 2 leaves the code null.
    String serialNo1 = et_input_ocr_bianhao1.getText().toString().trim();
    String serialNo2 = et_input_ocr_bianhao2.getText().toString().trim();

    String inputCourierNo = null;
    if (serialMode == 0) {
      if (TextUtils.isEmpty(serialNo2)) {
        serialNo2 = "0";
      }
      inputCourierNo = serialNo1 + serialNo2;
    } else if (1 == serialMode) {
      inputCourierNo = serialNo1;
    }

    addPhone(phoneNumber, inputCourierNo);

    try {
      // The counter is advanced only after addPhone, so the new row keeps the value that was shown
      // before the increment. In mode 0 serialNo2 is never empty here.
      if (serialMode == 0 && !TextUtils.isEmpty(serialNo2)) {
        String updateSerial = DeviceInfo.incrementPadded(String.valueOf(serialNo2));
        if (!TextUtils.isEmpty(updateSerial)) {
          et_input_ocr_bianhao2.setText(updateSerial);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    playRawResource(R.raw.ding);

    // Reads the number aloud only while the voice dialog is open and auto-voice is enabled;
    // recognizeEngine picks the speech back end.
    if (voiceDialog != null && voiceDialog.isShowing() && preferences.getBoolean("should_phone_auto_voice", false)) {
      if (recognizeEngine == 0) {
        speakWithIflytek(phoneNumber);
      } else if (recognizeEngine == 1) {
        speak(phoneNumber);
      }
    }

    // Always reports success, so callers such as the manual-entry listener always clear their
    // input.
    return true;
  }

  /**
   * Stores both the bare and the dashed form. A dashed number has its dashes stripped; a bare
   * number is split 3-4-4, so 13812345678 becomes 138-1234-5678, which requires at least 11
   * characters. An empty mobile yields a row with only a code.
   */
  private void addPhone(String mobile, String courierNo) {
    SmsPhone phone = new SmsPhone();
    if (!TextUtils.isEmpty(mobile)) {
      if (mobile.contains("-")) {
        phone.setMobileFormat(mobile);
        phone.setMobile(mobile.replaceAll("-", ""));
      } else {
        phone.setMobile(mobile);
        phone.setMobileFormat(mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7, 11));
      }
      // The duplicate check runs before the new row is inserted, so it compares only against rows
      // already present; a hit flags the row and vibrates for 200 ms if a vibrator is present.
      if (isDuplicatePhone(TextUtils.isEmpty(phone.getMobileFormat())
        ? phone.getMobile() : phone.getMobileFormat())) {
        phone.setRepeate(true);
        if (vibrator != null) {
          vibrator.vibrate(200);
        }
      }
    }
    phone.setCode(courierNo);
    phone.setTemplateId("1");

    // New rows go to the top, which the onScanned assignment and the rollback dialog both depend
    // on.
    phoneAdapter.addData(0, phone);
    rv_ocr_phones.smoothScrollToPosition(0);

    updateCount();
    saveDraftBox();
  }

  /**
   * Syncs the adapter list and a fresh timestamp into the draft before asking the presenter to
   * store it.
   */
  private void saveDraftBox() {
    if (!TextUtils.isEmpty(draftBoxId)) {
      draftBox.setList((RealmList) phoneAdapter.getData());
      draftBox.setCtime(DateUtils.formatDate(new Date()));
      presenter.saveDraft(draftBox);
    }
  }

  private void discardDraft() {
    if (!TextUtils.isEmpty(draftBoxId)) {
      presenter.deleteDraft("ocr_phones");
    }
  }

  /**
   * Matches against both stored forms of each row, so a dashed or a bare query finds the same
   * entry; an empty query never counts as a duplicate.
   */
  private boolean isDuplicatePhone(String phoneNumber) {
    if (TextUtils.isEmpty(phoneNumber)) {
      return false;
    }
    for (int i = 0; i < phoneAdapter.getData().size(); i++) {
      SmsPhone phone = phoneAdapter.getData().get(i);
      if (phoneNumber.equals(phone.getMobileFormat()) || phoneNumber.equals(phone.getMobile())) {
        return true;
      }
    }
    return false;
  }

  private void updateCount() {
    tv_ocr_count.setText("共 " + phoneAdapter.getData().size() + " 条");
  }

  @OnClick({R.id.iv_ocr_cancel, R.id.iv_voice_recognizer,
    R.id.iv_ocr_complete, R.id.fabCapture,
    R.id.tv_ocr_mode, R.id.viewfinder_ocr,
    R.id.iv_flash_light, R.id.ll_scan_waybill, R.id.tv_scan_waybillno})
  public void onClick(View view) {
    // Each click is dispatched by view id; the waybill toggle is ignored in cloud mode, where its
    // checkbox is hidden.
    switch (view.getId()) {
      case R.id.ll_scan_waybill:
      case R.id.tv_scan_waybillno:
        if (!cloudEngineMode) {
          scanWaybill = !scanWaybill;
          ck_scan_waybill.setChecked(scanWaybill);
          onScanWaybillToggled();
        }
        break;
      case R.id.tv_ocr_mode:
        engineToggled = true;
        // Switching engines persists the choice and updates labels and button layout; turning
        // local mode back on sends message 6 at once to restart the scan loop.
        cloudEngineMode = !cloudEngineMode;
        preferences.edit().putBoolean("is_cloud_engine_mode", cloudEngineMode).apply();
        updateEngineViews();
        updateFabLayout();
        if (!cloudEngineMode) {
          scanHandler.sendEmptyMessage(6);
        }
        break;
      case R.id.iv_ocr_cancel:
        getActivity().onBackPressed();
        break;
      case R.id.iv_ocr_complete:
        completeScan();
        break;
      case R.id.iv_voice_recognizer:
        showVoiceDialog();
        break;
      case R.id.iv_flash_light:
        // The torch is set to the opposite of flashOn before the flag flips, so the icon and sound
        // follow the new state.
        cameraPreview.setTorch(!flashOn);
        flashOn = !flashOn;
        iv_flash_light.setImageResource(flashOn ? R.drawable.ic_flashlight_on_24dp : R.drawable.ic_flashlight_off_24dp);
        if (flashOn) {
          playRawResource(R.raw.flashlight);
        }
        break;
      case R.id.fabCapture:
        // Capture works only in cloud mode, while no recognition is pending and the network is
        // connected; it triggers the handler with the same message 6 that restarts local scanning.
        if (cloudEngineMode) {
          if (!recognizing) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
              engineToggled = false;
              scanHandler.sendEmptyMessage(6);
            } else {
              showMessage("请检查手机网络连接");
            }
          } else {
            showMessage("请等待识别结果返回");
          }
        }
        break;
      case R.id.viewfinder_ocr:
        if (cameraPreview != null) cameraPreview.triggerAutoFocus();
        break;
    }
  }

  /**
   * With rows present, saves the draft and finishes with RESULT_OK; with none, behaves like the
   * back button.
   */
  private void completeScan() {
    if (phoneAdapter.getData().size() > 0) {
      saveDraftBox();
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    } else {
      getActivity().onBackPressed();
    }
  }

  /**
   * Confirming deletes the stored draft, when there is a draft id, and closes the screen without
   * saving.
   */
  public void showDiscardDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ColorAlertDialog);
    builder.setMessage("确定放弃所有已扫描的手机号？");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        discardDraft();
        getActivity().finish();
      }
    });
    builder.setNegativeButton("取消", null);
    builder.create().show();
  }

  /**
   * Applies the engine choice to the bottom bar: cloud mode hides the waybill checkbox, swaps in
   * the phone-only label and adds a 15 dp info icon with extra left padding.
   */
  private void updateEngineViews() {
    tv_ocr_mode.setText(getResources().getString(cloudEngineMode ? R.string.cloud_engine : R.string.local_engine));
    ck_scan_waybill.setVisibility(cloudEngineMode ? View.GONE : View.VISIBLE);
    tv_scan_waybillno.setText(getResources().getString(cloudEngineMode ? R.string.recog_phone_only : R.string.recog_waybillno));
    Drawable icDrawable = getResources().getDrawable(R.drawable.ic_notice_info_24dp);
    icDrawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 15), DisplayUtils.dp2px(getContext(), 15));
    tv_scan_waybillno.setCompoundDrawables(cloudEngineMode ? icDrawable : null, null, null, null);
    tv_scan_waybillno.setCompoundDrawablePadding(cloudEngineMode ? DisplayUtils.dp2px(getContext(), 3) : 0);
    int dp2 = DisplayUtils.dp2px(getContext(), 2);
    tv_scan_waybillno.setPadding(cloudEngineMode ? dp2 * 4 : 0, 0, dp2, 0);
  }

  /**
   * Returns null while the fragment is paused, since onPause discards the handler.
   */
  public Handler getScanHandler() {
    return scanHandler;
  }
}
