/*
 * Hosts the login and registration screen by placing one LoginRegisterFragment in the layout's
 * container and attaching a new LoginRegisterPresenter to it on every creation. After recreation,
 * the fragment saved under the "LoginFragment" key is reused instead of being built again, so
 * onCreate and onSaveInstanceState must use the same key.
 */
package com.seltalix.kuaidilaiye.mvp.personal.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.seltalix.kuaidilaiye.R;

public class LoginRegisterActivity extends AppCompatActivity {

    private LoginRegisterFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_login);
        // A non-null bundle means the fragment manager still holds the earlier fragment, so it is
        // fetched by the key that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            //fragment has been created,just restore it
            loginFragment = (LoginRegisterFragment) getSupportFragmentManager().getFragment(savedInstanceState, "LoginFragment");
        } else {
            loginFragment = LoginRegisterFragment.newInstance();
        }

        // The activity does not keep the presenter object, and the fragment's onResume calls
        // presenter.subscribe(). The presenter must therefore reach the fragment through
        // setPresenter before the fragment resumes.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, loginFragment).commit();
        //presenter会自动执行
        new LoginRegisterPresenter(loginFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to the fragment so the restore branch in onCreate can find it again.
        getSupportFragmentManager().putFragment(outState, "LoginFragment", loginFragment);
    }


}
