/*
 * Binds each SmsPhone to an editable row (phone, serial code, waybill) and writes the user's edits
 * back into the adapter's list. It finds the item for each edit by the holder's current adapter
 * position, not by the item captured at bind time. Text sizes are computed once per adapter
 * through DisplayUtils.calcTextSize and cached in fields, so every row shares them. A phone edit
 * is only stored once the focused field holds a complete 3-4-4 formatted number; losing focus puts
 * the stored format back. Clicks on the delete icon are reported through the base adapter's
 * child-click listener.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.socks.library.KLog;
import com.xw.repo.XEditText;

import io.realm.RealmList;

public class OcrPhoneListAdapter extends BaseQuickAdapter<SmsPhone, BaseViewHolder> {

    /**
     * 根据不同的字符长度设置不同大小的字体
     */
    private int phoneTextSize = -1;
    /**
     * Like phoneTextSize, -1 means the size has not been computed yet; after computing, a result
     * of 0 or less leaves the layout's own size on the view.
     */
    private int codeTextSize = -1;
    private int waybillTextSize = -1;

    public OcrPhoneListAdapter(@Nullable RealmList<SmsPhone> data) {
        super(R.layout.layout_phone_ocr_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SmsPhone item) {
        bindItem(helper, item);
    }

    /**
     * Separate from convert so the binding logic can be reused or overridden. Each call attaches
     * new listeners whose lookups all go through holder.getAdapterPosition().
     */
    protected void bindItem(final BaseViewHolder holder, final SmsPhone smsPhone) {
        holder.setText(R.id.xedit_phone_ocr, smsPhone.getMobileFormat())
                .setText(R.id.et_ocr_serial_no, smsPhone.getCode())
                .setText(R.id.xedit_waybill, smsPhone.getCourierNo())
                .setVisible(R.id.tv_repeate_label, smsPhone.isRepeate());

        final XEditText xedit_phone_ocr = holder.getView(R.id.xedit_phone_ocr);
        final AppCompatEditText et_ocr_serial_no = holder.getView(R.id.et_ocr_serial_no);

        // Computed only on the first bind that finds the field still negative; later rows reuse
        // the cached value.
        if (phoneTextSize < 0) {
            phoneTextSize = DisplayUtils.calcTextSize(mContext, "", 18, 130);
        }
        if (phoneTextSize > 0) {
            xedit_phone_ocr.setTextSize(phoneTextSize);
        }

        if (codeTextSize < 0) {
            codeTextSize = DisplayUtils.calcTextSize(mContext, "000000", 16, 64);
        }
        if (codeTextSize > 0) {
            et_ocr_serial_no.setTextSize(codeTextSize);
        }

        // Groups 11 digits as 3-4-4, so 13812345678 is shown as 138-1234-5678, which is 13
        // characters. The length check in afterTextChanged depends on this pattern.
        xedit_phone_ocr.setPattern(new int[]{3, 4, 4});
        xedit_phone_ocr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KLog.i("tag", "hasFocus:--->" + hasFocus);
                // The position checks skip holders that are detached (NO_POSITION) or whose index
                // is beyond the current list. Resetting the text on focus loss throws away any
                // incomplete input the user left in the field.
                if (!hasFocus && holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < mData.size()) {
                    xedit_phone_ocr.setText(mData.get(holder.getAdapterPosition()).getMobileFormat());
                }

            }
        });
        xedit_phone_ocr.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Requiring focus means text set by bindItem or by the focus-loss reset is not
                // written back. Only the full formatted length of 13 counts, for example
                // "138-1234-5678".
                if (xedit_phone_ocr.hasFocus() && s != null && s.toString().trim().length() == 13) {
                    String phoneText = s.toString().trim();
                    String phone = phoneText.replaceAll("-", "");
                    // After removing the separators, exactly 11 digits must remain, so 13
                    // characters with a different number of dashes are rejected.
                    if (phone.length() == 11) {
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < mData.size()) {
                            SmsPhone mSmsPhone = mData.get(holder.getAdapterPosition());
                            // The repeat flag is computed before setMobile, so the comparison is
                            // against the other rows' stored numbers. The label is toggled on this
                            // holder directly, without notifying the adapter.
                            mSmsPhone.setRepeate(isRepeated(phone, holder.getAdapterPosition()));
                            mSmsPhone.setMobileFormat(phoneText);
                            mSmsPhone.setMobile(phone);
                            holder.setVisible(R.id.tv_repeate_label, mSmsPhone.isRepeate());
                        }
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Unlike the phone field, the serial code is written back on every change, with no focus
        // or length condition.
        et_ocr_serial_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < mData.size()) {
                    mData.get(holder.getAdapterPosition()).setCode(s.toString());
                }
            }
        });

        final LinearLayout ll_waybill_parent = holder.getView(R.id.ll_waybill_parent);
        // The waybill row is hidden when the item has no courier number; an empty string counts as
        // none.
        ll_waybill_parent.setVisibility(TextUtils.isEmpty(smsPhone.getCourierNo()) ? View.GONE : View.VISIBLE);
        XEditText waybill = holder.getView(R.id.xedit_waybill);
        if(waybillTextSize < 0){
            // Measured against a 14-character sample string to fit a width of 114; the result is
            // cached once like the other sizes.
            waybillTextSize = DisplayUtils.calcTextSize(mContext, "00000000000000", 14, 114);
        }
        if(waybillTextSize > 0){
            waybill.setTextSize(waybillTextSize);
        }
        waybill.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() < mData.size()) {
                    mData.get(holder.getAdapterPosition()).setCourierNo(s.toString());
                }
            }
        });
        // Registers the delete icon with the base adapter so its click arrives at the adapter's
        // child-click listener.
        holder.addOnClickListener(R.id.iv_ocr_num_del);
    }

    /**
     * Strips dashes, then scans every other row linearly for an equal stored mobile. For example,
     * with position 2, if row 0 holds the same 11 digits the result is true. An empty or null
     * input returns false.
     */
    private boolean isRepeated(String mobile, int position) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        if (mobile.contains("-")) {
            mobile = mobile.replaceAll("-", "");
        }
        for (int i = 0; i < mData.size(); i++) {
            if (i != position && mobile.equals(mData.get(i).getMobile())) {
                return true;
            }
        }
        return false;
    }

}
