/*
 * Binds the generic auto-scrolling text view to AdvertisementObject items by reading each item's
 * title and info fields, and fixes the item height the base view asks for at 40.
 */
package com.seltalix.kuaidilaiye.component.autoscrollup;

import android.content.Context;
import android.util.AttributeSet;

import com.seltalix.kuaidilaiye.component.autoscrollup.base.BaseAutoScrollUpTextView;
import com.seltalix.kuaidilaiye.data.entity.AdvertisementObject;

public class MainScrollUpAdvertisementView extends BaseAutoScrollUpTextView<AdvertisementObject> {

    public MainScrollUpAdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getInfo(AdvertisementObject object) {
        // The field is returned as is, so a null info reaches the base view unchanged, while a
        // null object throws here.
        return object.info;
    }

    @Override
    public String getTitle(AdvertisementObject object) {
        return object.title;
    }

    @Override
    public int getAdertisementHeight() {
        return 40;
    }

    public MainScrollUpAdvertisementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainScrollUpAdvertisementView(Context context) {
        super(context);
    }
}
