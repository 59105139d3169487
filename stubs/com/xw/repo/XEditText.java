// Stand-in for XEditText (com.xw.repo), which no registry serves: an AppCompatEditText that, once
// setPattern is given group sizes, groups what is typed with a separator (a space, or the layout's
// app:x_separator) and keeps at most as many characters as the groups hold. Its listener sees the
// text changes after the grouping.
package com.xw.repo;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {

    public interface OnXTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    private String separator = " ";
    private int[] pattern;
    private OnXTextChangeListener listener;
    private boolean formatting;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String value = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "x_separator");
            if (value != null) {
                separator = value;
            }
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting && listener != null) {
                    listener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting && listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                if (pattern != null) {
                    format(s);
                }
                if (listener != null) {
                    listener.afterTextChanged(s);
                }
            }
        });
    }

    public void setPattern(int[] pattern) {
        this.pattern = pattern;
        format(getText());
    }

    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        this.listener = listener;
    }

    private void format(Editable s) {
        if (s == null) {
            return;
        }
        String text = s.toString();
        int cursor = getSelectionEnd() < 0 ? text.length() : Math.min(getSelectionEnd(), text.length());
        int keptBeforeCursor = text.substring(0, cursor).replace(separator, "").length();
        String plain = text.replace(separator, "");

        StringBuilder out = new StringBuilder();
        int newCursor = 0;
        int index = 0;
        for (int g = 0; g < pattern.length && index < plain.length(); g++) {
            if (g > 0) {
                out.append(separator);
            }
            int end = Math.min(index + pattern[g], plain.length());
            for (; index < end; index++) {
                out.append(plain.charAt(index));
                if (index + 1 == keptBeforeCursor) {
                    newCursor = out.length();
                }
            }
        }
        if (keptBeforeCursor >= index) {
            newCursor = out.length();
        }
        if (out.toString().equals(text)) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), out);
        formatting = false;
        setSelection(Math.min(newCursor, s.length()));
    }
}
