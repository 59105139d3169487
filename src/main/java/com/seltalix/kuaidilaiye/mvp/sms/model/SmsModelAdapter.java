/*
 * Binds SMS template rows. Each row shows its content with a marker image inlined at the serial
 * position, and type 0 rows also show a time and an editable title. Title edits are written back
 * into the adapter's list and handed to the fragment through restoreModel on every change. One
 * watcher is kept per EditText in its tag, so recycled rows do not pile up watchers.
 */
package com.seltalix.kuaidilaiye.mvp.sms.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.socks.library.KLog;

import java.util.List;

public class SmsModelAdapter extends BaseQuickAdapter<SmsModel, BaseViewHolder> {


    private SmsModelFragment fragment;

    public SmsModelAdapter(SmsModelFragment fragment, @Nullable List<SmsModel> data) {
        super(R.layout.layout_sms_model_item, data);
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder helper, SmsModel item) {
        bindItem(helper, item);
    }


    protected void bindItem(final BaseViewHolder holder, final SmsModel item) {
        // For type 0 rows, characters 5 through 15 of ctime are shown, so ctime must hold at least
        // 16 characters or substring throws. Other rows show an empty, hidden time.
        holder.setText(R.id.tv_model_time, item.getType() == 0 ? item.getCtime().substring(5, 16) : "")
                .addOnClickListener(R.id.rl_sms_model_content);
        ((AppCompatTextView) holder.getView(R.id.tv_model_time)).setVisibility(item.getType() == 0 ? View.VISIBLE : View.GONE);
        final AppCompatTextView contentTv = holder.getView(R.id.tv_model_content);
        final AppCompatEditText titleEt = holder.getView(R.id.et_model_title);
        titleEt.setVisibility(item.getType() == 0 ? View.VISIBLE : View.GONE);
        // The position may equal the content length, which puts the marker at the end. For content
        // "abc" at position 1, the HTML becomes "a", the img tag, then " bc". Positions outside
        // the range show the plain content.
        if (item.getSerialPosition() >= 0 && item.getSerialPosition() <= item.getContent().length()) {
            // Only the image is markup: the text around it is escaped and its line breaks kept.
            StringBuilder builder = new StringBuilder(TextUtils.htmlEncode(item.getContent().substring(0, item.getSerialPosition())));
            //插入图片信息
            builder.append("<img src='" + R.drawable.ic_serial_marker + "'/> ").append(TextUtils.htmlEncode(item.getContent().substring(item.getSerialPosition())));
            //将文字和图片设置到TextView
            Spanned spanned = Html.fromHtml(builder.toString().replace("\n", "<br>"), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    if (!TextUtils.isEmpty(source)) {
                        // The img src, the marker's, is read as a resource id.
                        int resId = Integer.parseInt(source);
                        Drawable drawable = mContext.getResources().getDrawable(resId);
                        if (drawable != null) {
                            // Fixed 42×17 dp bounds set the marker's drawn size; without bounds
                            // the image span would take no space.
                            int width = DisplayUtils.dp2px(mContext, 42);
                            int height = DisplayUtils.dp2px(mContext, 17);
                            drawable.setBounds(0, 0, width, height);
                        }
                        return drawable;
                    }
                    return null;
                }
            }, null);
            contentTv.setText(spanned);
        } else {
            contentTv.setText(item.getContent());
        }
        // The watcher of the row's last binding goes first, so a rebound row keeps one.
        titleEt.removeTextChangedListener((TextWatcher) titleEt.getTag(R.id.et_model_title));
        // Runs after the old watcher is removed, so filling in this item's title does not write it
        // into the previously bound item.
        titleEt.setText(item.getTitle());
        // A solid border marks a non-empty title. The focus listener swaps in the plain border
        // while editing and, on blur, picks again from the item's current title.
        titleEt.setBackgroundResource(TextUtils.isEmpty(item.getTitle()) ? 0 : R.drawable.shape_thin_border_1dp_solid);
        titleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KLog.i("tag", "hasFocus:--->" + hasFocus);
                v.setBackgroundResource(hasFocus ? R.drawable.shape_thin_border_1dp :
                        (TextUtils.isEmpty(item.getTitle()) ? 0 : R.drawable.shape_thin_border_1dp_solid));
            }
        });
        TextWatcher titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks the item up by the holder's position at edit time rather than using the
                // captured item, so a rebound or moved row edits the model it now shows.
                SmsModel smsModel = mData.get(holder.getAdapterPosition());
                smsModel.setTitle(s.toString());
                // Called on every keystroke, not only when editing ends.
                fragment.restoreModel(smsModel);
            }
        };
        titleEt.addTextChangedListener(titleWatcher);
        // Stored so the next bindItem on this view can remove exactly this watcher.
        titleEt.setTag(R.id.et_model_title, titleWatcher);
    }
}
