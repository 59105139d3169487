/*
 * Draws one guide page: the section number chooses its image, title and intro text. When a
 * navigation bar is shown, the image is raised and the intro block gets a bottom margin of the
 * bar's height. Both values travel in the arguments bundle set by newInstance and are read back in
 * onCreate, before onCreateView binds the views.
 */
package com.seltalix.kuaidilaiye.ui.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.util.NavigationBarUtils;

public class OnboardingFragment extends Fragment {

    private AppCompatTextView titleView;
    private AppCompatTextView introView;
    private ImageView imageView;
    private int sectionNumber;
    private boolean navigationBarShown;

    public OnboardingFragment() {
    }

    /**
     * The values go into the arguments bundle, which Android restores when it recreates the
     * fragment, so they survive recreation.
     */
    public static OnboardingFragment newInstance(int sectionNumber, boolean navigationBarShown) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        bundle.putBoolean("navigation_bar_show", navigationBarShown);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
        navigationBarShown = getArguments().getBoolean("navigation_bar_show");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        bindViews(view);
        // Positions 0 to 2 match the adapter's three pages; any other number leaves the layout's
        // own image and text.
        switch (sectionNumber) {
            case 0:
                imageView.setBackgroundResource(R.drawable.ic_guide_sync_model);
                titleView.setText(R.string.onboarding_section_1);
                introView.setText(R.string.onboarding_intro_1);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.ic_guide_take_photo);
                titleView.setText(R.string.onboarding_section_2);
                introView.setText(R.string.onboarding_intro_2);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.ic_ai_scan);
                titleView.setText(R.string.onboarding_section_3);
                introView.setText(R.string.onboarding_intro_3);
                break;
        }

        return view;
    }

    private void bindViews(View view) {
        LinearLayout introParentView = (LinearLayout) view.findViewById(R.id.ll_intro_parent);
        titleView = (AppCompatTextView) view.findViewById(R.id.section_label);
        introView = (AppCompatTextView) view.findViewById(R.id.section_intro);
        imageView = (ImageView) view.findViewById(R.id.section_img);

        if (navigationBarShown) {
            int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(getActivity());
            // Raises the image by the bar height from its current Y. The bottom margin below lifts
            // the intro text by the same amount, so both clear the bar.
            imageView.setY(imageView.getY() - navigationBarHeight);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) introParentView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, navigationBarHeight);
            introParentView.setLayoutParams(layoutParams);
        }
    }
}
