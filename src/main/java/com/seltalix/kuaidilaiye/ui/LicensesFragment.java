/*
 * Shows the bundled open-source licenses by inflating a layout and loading license.html from the
 * app's assets folder into its WebView; the onCreate override only defers to the superclass.
 */
package com.seltalix.kuaidilaiye.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltalix.kuaidilaiye.R;

/**
 * Fragment 显示开源协议
 */
public class LicensesFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_licenses, container, false);
        WebView webView = (WebView) root.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/license.html");
        return root;
    }
}
