/*
 * Binds each SmsPhone row of the recipient list and writes the user's edits back into that same
 * item. Rows show a 3-4-4 formatted phone number, a serial code, an optional waybill, and a repeat
 * label. A complete 11-digit phone edit updates the item's raw and formatted numbers and rechecks
 * for duplicates among the other rows. Each row's holder opens a context menu through this
 * adapter, which tracks the pressed row and tells the fragment about it.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.socks.library.KLog;
import com.xw.repo.XEditText;

import io.realm.RealmList;

public class SmsPhoneListAdapter extends BaseQuickAdapter<SmsPhone, ContextMenuViewHolder> implements ContextMenuViewHolder.ContextMenuCallback {
    private SmsEditFragment fragment;
    /**
     * Row last reported by a context menu. getTitle reads the phone number from this row.
     */
    private int selectedPosition = 0;
    /**
     * The three text sizes start at -1, meaning "not computed yet". Each is computed on the first
     * bind and reused for every later row. Only a positive result is applied to the view.
     */
    private int phoneTextSize = -1;
    private int serialTextSize = -1;
    private int waybillTextSize = -1;

    public SmsPhoneListAdapter(@Nullable RealmList<SmsPhone> data, SmsEditFragment fragment) {
        super(R.layout.layout_phone_list_item, data);
        this.fragment = fragment;
    }

    @Override
    protected void convert(ContextMenuViewHolder holder, SmsPhone smsPhone) {
        bindItem(holder,smsPhone);
    }

    protected void bindItem(ContextMenuViewHolder holder, SmsPhone phone) {
        holder.setText(R.id.tv_phone, phone.getMobileFormat())
                .setText(R.id.et_serial_no,phone.getCode())
                .setText(R.id.xedit_waybill,phone.getCourierNo())
                .setVisible(R.id.tv_edit_repeate_label, phone.isRepeate());
        final XEditText phoneView = holder.getView(R.id.tv_phone);
        if(phoneTextSize < 0){
            phoneTextSize = DisplayUtils.calcTextSize(mContext,
                    "000-0000-0000",18,130);
        }
        if(phoneTextSize > 0){
            phoneView.setTextSize(phoneTextSize);
        }
        AppCompatEditText etSerialNo = holder.getView(R.id.et_serial_no);
        if(serialTextSize < 0){
            serialTextSize = DisplayUtils.calcTextSize(mContext,
                    "000000",16,72);
        }
        if(serialTextSize > 0){
            etSerialNo.setTextSize(serialTextSize);
        }
        // Groups digits 3-4-4. An 11-digit number is then shown as 13 characters, and
        // afterTextChanged relies on that length.
        phoneView.setPattern(new int[]{3, 4, 4});
        phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KLog.i("tag", "hasFocus:--->" + hasFocus);
                v.setBackgroundResource(hasFocus
                        ? R.drawable.selector_bg_edit
                        : 0);
                // When focus leaves, the field is reset from the stored formatted number. A
                // partial edit that never reached 13 characters is discarded.
                if(!hasFocus){
                    // The position check guards against a holder whose row was removed or that is
                    // no longer attached, where getAdapterPosition is NO_POSITION or past the
                    // list's end.
                    if(holder.getAdapterPosition() != RecyclerView.NO_POSITION
                            && holder.getAdapterPosition() < mData.size()){
                        phoneView.setText(mData.get(holder.getAdapterPosition()).getMobileFormat());
                    }
                }
            }
        });

        ((XEditText) holder.getView(R.id.tv_phone))
                .setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Acting only while focused keeps the setText calls made during binding
                        // and on focus loss from writing back into the data.
                        if (phoneView.hasFocus() && s != null
                                && s.toString().trim().length() == 13) {
                            String sRaw,sFormat;
                            sRaw = sFormat = s.toString().trim();
                            sRaw = sRaw.replaceAll("-", "");
                            // Example: "138-0000-1234" trims to 13 characters and strips to
                            // "13800001234", which is 11 long. The raw number is checked and
                            // stored, and the dashed form is kept for display.
                            if (sRaw.length() == 11
                                    && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                                    && holder.getAdapterPosition() < mData.size()) {
                                //更新每条短信的手机号码（mobile保存不带"-"，显示时候格式化）
                                SmsPhone phone = mData.get(holder.getAdapterPosition());
                                //去重检查
                                phone.setRepeate(isRepeated(sRaw, holder.getAdapterPosition()));
                                // The scan skips this row, so its own previous number is no repeat.
                                phone.setMobileFormat(sFormat);
                                phone.setMobile(sRaw);
                                holder.setVisible(R.id.tv_edit_repeate_label, phone.isRepeate());
                            }
                        }
                    }
                });
        etSerialNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //更新编号
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && holder.getAdapterPosition() < mData.size()) {
                    mData.get(holder.getAdapterPosition()).setCode(s.toString());
                }
            }
        });
        LinearLayout llWaybillParent = holder.getView(R.id.ll_waybill_parent);
        // The waybill block is shown only for items that already have a courier number, so a row
        // without one has no field for adding it.
        llWaybillParent.setVisibility(TextUtils.isEmpty(phone.getCourierNo()) ? View.GONE : View.VISIBLE);
        XEditText xWaybill = holder.getView(R.id.xedit_waybill);
        if(waybillTextSize < 0){
            waybillTextSize = DisplayUtils.calcTextSize(mContext,
                    "00000000000000",14,114);
        }
        if(waybillTextSize > 0){
            xWaybill.setTextSize(waybillTextSize);
        }
        xWaybill.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KLog.i("tag", "hasFocus:--->" + hasFocus);
                v.setBackgroundResource(hasFocus
                        ? R.drawable.selector_bg_edit
                        : 0);
            }
        });
        xWaybill.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same position guard as the other watchers. The courier number is updated as
                // typed.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && holder.getAdapterPosition() < mData.size()) {
                    mData.get(holder.getAdapterPosition())
                            .setCourierNo(s.toString());
                }
            }
        });
        // The holder gets this adapter as its callback. The menu is attached to the whole row
        // layout, not to the individual fields.
        holder.setCallback(this);
        holder.registerContextMenu(holder.getView(R.id.ll_phone_list_item));
    }

    @Override
    public void selectPosition(int position) {
        // The position is stored for getTitle and also passed to the fragment, which acts on the
        // chosen menu item.
        selectedPosition = position;
        fragment.setContextMenuPosition(position);
    }

    @Override
    public String getTitle() {
        // The title is the raw number without dashes, taken from the row just reported by
        // selectPosition.
        return mData.get(selectedPosition).getMobile();
    }

    //检查手机是否重复
    private boolean isRepeated(String phoneStr, int position) {
        // Empty input is never a duplicate. Dashes are stripped so formatted and raw numbers
        // compare equal. The scan is linear over all rows but the one being edited (position).
        if (TextUtils.isEmpty(phoneStr)) {
            return false;
        } else if (phoneStr.contains("-")) {
            phoneStr = phoneStr.replaceAll("-", "");
        }
        // Example: rows hold "13800001234" and "13900005678", and row 1 is edited to
        // "13800001234". At i = 0 the numbers match, so the method returns true. At i = 1 the row
        // is skipped because i equals position.
        for (int i = 0; i < mData.size(); i++) {
            if (i != position && phoneStr.equals(mData.get(i).getMobile())) {
                return true; // 重复了
            }
        }
        return false; // 还没有重复
    }
}
