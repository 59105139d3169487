/*
 * A drop-down filter popup with two single-choice tag groups, one for a time range and one for an
 * SMS status, each built on TagFlowLayout. The chosen indices live in selectedTime and
 * selectedStatus. They are written into the tags each time the popup is shown and sent to an
 * OnSelectListener 450 ms after dismissal, which matches the exit animation length.
 * onCreatePopupView must set contentView before initFlowLayouts runs, or no adapters or click
 * handlers are created.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import razerdp.basepopup.BasePopupWindow;

public class SmsSelectMenuPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Tag labels for the time group; selectedTime is an index into this array.
     */
    public static String[] timeOptions = {
            "", "", "", "",
            "", "", ""
    };

    /**
     * Tag labels for the status group; getView colours indexes 0 to 4, which covers all five
     * entries.
     */
    public static String[] statusOptions = {
            "", "", "", "",
            ""
    };
    private View contentView;
    /**
     * Index 0 is both the default and the fallback when a tag is unselected, so a group never
     * reports "no selection".
     */
    private int selectedTime = 0;
    private int selectedStatus = 0;
    private LayoutInflater inflater;
    private TagFlowLayout timeFlowLayout;
    private TagFlowLayout statusFlowLayout;
    private TagAdapter<String> timeAdapter;
    private TagAdapter<String> statusAdapter;
    private OnSelectListener selectListener;

    public SmsSelectMenuPopup(Activity context) {
        super(context);
        initFlowLayouts();
    }

    @Override
    public void showPopupWindow(View view) {
        // Selection is applied after the base show, so tags always reflect the stored indices,
        // including values given through setSelection while the popup was hidden.
        super.showPopupWindow(view);
        restoreSelection();
    }

    private void restoreSelection() {
        // Needs the adapters from initFlowLayouts; if contentView was null at that point they are
        // null and this throws.
        timeAdapter.setSelectedList(new int[]{selectedTime});
        statusAdapter.setSelectedList(new int[]{selectedStatus});
    }

    /**
     * Negative values leave that group's current index unchanged; for example setSelection(-1, 2)
     * keeps the time and sets status 2. The tags change only on the next restoreSelection.
     */
    public void setSelection(int time, int status) {
        if (time >= 0) {
            selectedTime = time;
        }

        if (status >= 0) {
            selectedStatus = status;
        }
    }

    private void initFlowLayouts() {
        // Returns without setting anything up when the content view has not been created yet.
        if (contentView != null) {
            inflater = LayoutInflater.from(getContext());
            timeFlowLayout = contentView.findViewById(R.id.flow_sms_time);
            timeAdapter = new TagAdapter<String>(timeOptions) {
                @Override
                public View getView(FlowLayout parent, int position, String value) {
                    TextView tv = (TextView) inflater.inflate(
                            R.layout.layout_sms_select_menu_item,
                            timeFlowLayout, false);
                    tv.setText(value);
                    return tv;
                }

                @Override
                public void onSelected(int position, View view) {
                    super.onSelected(position, view);
                    selectedTime = position;
                }

                @Override
                public void unSelected(int position, View view) {
                    super.unSelected(position, view);
                    // Tapping the selected tag again falls back to index 0 instead of leaving the
                    // group empty.
                    selectedTime = 0;
                }
            };
            timeFlowLayout.setAdapter(timeAdapter);

            statusFlowLayout = contentView.findViewById(R.id.flow_sms_status);
            statusAdapter = new TagAdapter<String>(statusOptions) {
                @Override
                public View getView(FlowLayout parent, int position, String value) {
                    TextView tv = (TextView) inflater.inflate(
                            R.layout.layout_sms_select_menu_item,
                            statusFlowLayout, false);
                    tv.setText(value);
                    // Each status index gets its own text colour; any index beyond 4 keeps the
                    // item layout's default colour.
                    switch (position) {
                        case 0:
                            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
                            break;
                        case 1:
                            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.voice_input_background));
                            break;
                        case 2:
                            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.green_500));
                            break;
                        case 3:
                            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.pink_500));
                            break;
                        case 4:
                            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
                            break;
                    }
                    return tv;
                }

                @Override
                public void onSelected(int position, View view) {
                    super.onSelected(position, view);
                    selectedStatus = position;
                }

                @Override
                public void unSelected(int position, View view) {
                    super.unSelected(position, view);
                    selectedStatus = 0;
                }
            };
            statusFlowLayout.setAdapter(statusAdapter);
            contentView.findViewById(R.id.tv_clear_all_select).setOnClickListener(this);
            contentView.findViewById(R.id.tv_select_complete).setOnClickListener(this);
        }
    }

    @Override
    protected Animation initShowAnimation() {
        // Slides the panel down from 350 dp above its place over 450 ms and overshoots slightly
        // before settling.
        TranslateAnimation enterAnimation = new TranslateAnimation(0, 0, -DisplayUtils.dp2px(getContext(), 350), 0);
        enterAnimation.setDuration(450);
        enterAnimation.setInterpolator(new OvershootInterpolator(1f));
        return enterAnimation;
    }

    @Override
    protected Animation initExitAnimation() {
        // Runs the entry slide in reverse over the same 450 ms, using a negative tension.
        TranslateAnimation exitAnimation = new TranslateAnimation(0, 0, 0, -DisplayUtils.dp2px(getContext(), 350));
        exitAnimation.setDuration(450);
        exitAnimation.setInterpolator(new OvershootInterpolator(-4f));
        return exitAnimation;
    }

    @Override
    public View getClickToDismissView() {
        return contentView.findViewById(R.id.click_to_dismiss);
    }

    @Override
    public View onCreatePopupView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_sms_query_menu, null);
        return contentView;
    }

    @Override
    public View initAnimaView() {
        return contentView.findViewById(R.id.popup_anima);
    }

    @Override
    public void onClick(View v) {
        // Clear resets both groups to index 0, updates the tags, closes the popup and reports the
        // reset values. Complete closes the popup and reports the current values.
        switch (v.getId()) {
            case R.id.tv_clear_all_select:
                setSelection(0, 0);
                restoreSelection();
                dismiss();
                dispatchSelection();
                break;

            case R.id.tv_select_complete:
                dismiss();
                dispatchSelection();
                break;
        }
    }

    private void dispatchSelection() {
        if (selectListener != null) {
            // The delay matches the 450 ms exit animation. The indices are read when the runnable
            // runs, not when the button was pressed.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectListener.onSelect(selectedTime, selectedStatus);
                }
            }, 450);
        }
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener {
        void onSelect(int time, int status);
    }
}
