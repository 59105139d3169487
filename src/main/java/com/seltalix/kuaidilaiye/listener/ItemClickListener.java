/*
 * Single-method callback for row taps, usable as a lambda.
 */
package com.seltalix.kuaidilaiye.listener;

import android.view.View;

/**
 * A tap on a list row, given as the row's view and its position in the adapter.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);
}
