/*
 * Shows the user's referral message, built from a string resource plus a recommend id derived from
 * the user id, and lets the user copy it to the clipboard. On a user's first visit an MSurfaceView
 * animation plays, and the title and content appear through showContent. Later visits show a
 * static image and schedule a guide that points at the toolbar overflow menu, until that guide has
 * been dismissed once. The overflow menu opens a paste dialog with this fragment as its listener,
 * or opens the bonus history screen, and bindReferralCode passes codes on to the presenter. The
 * hosting activity attaches the presenter, which is subscribed in onResume and unsubscribed in
 * onDestroy.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.hubert.library.HighLight;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.google.gson.Gson;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.LoadingDialog;
import com.seltalix.kuaidilaiye.component.MSurfaceView;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.util.AnimationUtil;
import com.seltalix.kuaidilaiye.util.Base62Encoder;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.main.recommond.bonus.RecommendBonusActivity;

public class RecommondFragment extends BaseFragment implements MSurfaceView.SurfaceListener, LoadingDialog.DialogListener, RecommondContract.RecommondView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_recommond_title)
    TextView tv_recommond_title;
    @BindView(R.id.ll_recommond_title)
    LinearLayout ll_recommond_title;
    @BindView(R.id.rl_recommond_parent)
    RelativeLayout rl_recommond_parent;
    @BindView(R.id.recommond_root_view)
    CoordinatorLayout recommond_root_view;

    @BindView(R.id.tv_recommond_content)
    TextView tv_recommond_content;
    @BindView(R.id.ll_surface_root_view)
    LinearLayout ll_surface_root_view;
    /**
     * Created on the first paste request and reused afterwards.
     */
    private LoadingDialog loadingDialog;
    private UserInfo userInfo;
    private SharedPreferences preferences;
    /**
     * Set only on a first visit, so showContent does nothing for the static-image layout.
     */
    MSurfaceView surfaceView;
    /**
     * Set by RecommondPresenterImpl's constructor through setPresenter; onResume and onDestroy
     * call it without a null check.
     */
    private RecommondContract.RecommondPresenter presenter;

    public static RecommondFragment newInstance() {
        return new RecommondFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommond, container, false);
        ButterKnife.bind(this, view);
        // Both values must be loaded before initViews, which reads the user id and the preference
        // flags.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userInfo = UserInfo.getUserInfo(getActivity());
        initViews(view);

        // Without this, onCreateOptionsMenu is not called and the paste and history items never
        // appear.
        setHasOptionsMenu(true);

        return view;
    }


    public void initViews(View view) {
        // Assumes the host is RecommondActivity; any other host would fail this cast.
        RecommondActivity activity = (RecommondActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // First visit plays the surface animation, later visits show a static image
        int firstRecommend = preferences.getInt(userInfo.getId() + "_" + "first_recommond", 0);
        if (firstRecommend == 0) {
            surfaceView = new MSurfaceView(getActivity());
            // Height is the surface's own viewHeight plus 10 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, surfaceView.viewHeight + 10);
            ll_surface_root_view.addView(surfaceView, 0, layoutParams);
            surfaceView.setOnSurfaceListener(this);
            // Written as soon as the animation is set up, so leaving before it finishes still
            // counts as the first visit.
            preferences.edit().putInt(userInfo.getId() + "_" + "first_recommond", 1).apply();
        } else {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.icon_recommond_new);
            // Height follows the screen width: on a 1080 px wide screen, 1080 / 2.7275 = 395.97,
            // truncated to 395, plus 10 gives 405.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenWidth(getContext()) / 2.7275) + 10);
            ll_surface_root_view.addView(imageView, 0, layoutParams);
            // Here the title and content are revealed at once, whereas the animated branch waits
            // for showContent.
            ll_recommond_title.setVisibility(View.VISIBLE);
            rl_recommond_parent.setVisibility(View.VISIBLE);
            ll_recommond_title.setAnimation(AnimationUtil.createTitleAnimation());
            rl_recommond_parent.setAnimation(AnimationUtil.createContentAnimation());

            // Unlike the first-visit flag, this key is shared by all users on the device and is
            // set only when the guide is removed.
            int isPasteGuide = preferences.getInt("is_guide_paste_recommend", 0);
            if (isPasteGuide == 0) {
                // isAdded is checked because the screen may have been left during the 800 ms
                // delay.
                ll_surface_root_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) showGuide();
                    }
                }, 800);
            }
        }


        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("以下是您的专属召集令，赶紧复制发给好友吧！");
        // Styles characters 5 to 9 (the end index 10 is exclusive) with styleText1.
        spannableStringBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText1), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_recommond_title.setText(spannableStringBuilder);
        // The recommend id is created only when missing, by passing the user id as a string to
        // Base62Encoder.encode, and is saved back into the stored user JSON so later visits reuse
        // it.
        if (TextUtils.isEmpty(userInfo.getRecommendId())) {
            String recommendId = Base62Encoder.encode(userInfo.getId() + "");
            userInfo.setRecommendId(recommendId);
            UserInfo.saveUserInfo(getActivity(), new Gson().toJson(userInfo));
        }
        String recommondText = getResources().getString(R.string.recommond_text);
        // The copy button copies this exact text: the resource prefix followed by the recommend
        // id.
        tv_recommond_content.setText(recommondText + userInfo.getRecommendId());
    }

    /**
     * Highlights the overflow button with a circle over the guide layout; removing the guide opens
     * the overflow menu and sets the flag that stops initViews from scheduling it again.
     */
    private void showGuide() {
        NewbieGuide.with(getActivity()).setLabel("guide_view_paste_recommend")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        mToolbar.showOverflowMenu();
                        preferences.edit().putInt("is_guide_paste_recommend", 1).apply();
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                })
                .addHighLight(findOverflowButton(), HighLight.Type.CIRCLE)
                .setLayoutRes(R.layout.view_guide_paste_recommend, new int[0])
                .alwaysShow(true)
                .show();
    }

    /**
     * Relies on the toolbar's last child being a ViewGroup whose last child is the overflow
     * button.
     */
    private View findOverflowButton() {
        final ViewGroup viewGroup = (ViewGroup) mToolbar.getChildAt(mToolbar.getChildCount() - 1);
        return viewGroup.getChildAt(viewGroup.getChildCount() - 1);
    }

    /**
     * Copies the full content text under the clip label "text" and confirms with a Snackbar on the
     * root coordinator layout.
     */
    @OnClick({R.id.btn_copy_recommond})
    public void onClick(View v) {
        if (v.getId() == R.id.btn_copy_recommond) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", tv_recommond_content.getText().toString());
            clipboard.setPrimaryClip(clip);
            Snackbar.make(recommond_root_view, "召集令已复制到粘贴板", Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onSurfaceInit() {

    }

    /**
     * Called through the surface listener; posting to surfaceView runs the visibility changes and
     * animations on the UI thread, and the null check limits this to the animated first-visit
     * layout.
     */
    @Override
    public void showContent() {

        if (surfaceView != null) {
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    ll_recommond_title.setVisibility(View.VISIBLE);
                    rl_recommond_parent.setVisibility(View.VISIBLE);
                    ll_recommond_title.setAnimation(AnimationUtil.createTitleAnimation());
                    rl_recommond_parent.setAnimation(AnimationUtil.createContentAnimation());
                }
            });
        }
    }

    /**
     * Calls subscribe on every resume; the hosting activity must already have set the presenter.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The presenter's pending requests are cleared only on destroy, so a request can still finish
     * while the fragment is paused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }

    /**
     * Forwards a referral code to the presenter, which shows loading and sends the bind request.
     */
    @Override
    public void bindReferralCode(String code) {
        presenter.bindReferralCode(code);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    // 显示粘贴对话框
    private void showPasteDialog() {
        // The dialog is built once and then reused; the back key can cancel it but a touch outside
        // cannot, and this fragment is its listener.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), false);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setDialogListener(this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        // Does nothing unless the dialog exists and is showing; the dialog is marked finished
        // before it is dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setFinished(true);
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recommond_menu, menu);
    }

    /**
     * Returns true for every item, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_paste_recommond) {
            showPasteDialog();
        } else if (item.getItemId() == R.id.action_recommond_history) {
            Intent intent = new Intent(getActivity(), RecommendBonusActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void setPresenter(RecommondContract.RecommondPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Both view callbacks delegate to BaseFragment's progress and toast helpers.
     */
    @Override
    public void showLoading(boolean show, String msg) {
        showProgress(show, msg);
    }

    @Override
    public void showError(String error) {
        showToast(error);
    }


}
