/*
 * Shows the phone-and-password login screen inside a LoginActivity and forwards each action to
 * that activity. init wires every clickable view to onClick and adds two text watchers that enable
 * the login button only while both fields hold text. onClick validates input with Control and
 * checks the network before calling login.login, and the third-party rows call loginFromThird with
 * a platform name. The back icon and back key both finish the activity, and the register button
 * swaps to the RegFragment built in init.
 */
package com.jalmeren.volute.fragment.login;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeren.volute.BaseFragment;
import com.jalmeren.volute.Control;
import com.jalmeren.volute.R;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.dialog.ForgetDialog;
import com.jalmeren.volute.util.AsteriskPasswordTransformationMethod;
import com.jalmeren.volute.util.Utils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText etPhone, etPwd;
    private Button btnLogin, btnReg;
    private TextView btn_forget;

    private LoginActivity login;
    private RegFragment regFragment;

    @Override
    protected void init() {
        setContentView(R.layout.fragment_layout_login);
        // The host must be a LoginActivity, since the cast throws ClassCastException otherwise,
        // and every action below goes through this reference.
        login = (LoginActivity) getActivity();

        etPhone = (EditText) findViewById(R.id.et_phone);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnReg = (Button) findViewById(R.id.btn_reg);
        btn_forget = (TextView) findViewById(R.id.btn_forget);
        btnLogin.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
        // Parsed with Html.fromHtml so the string resource can carry markup.
        btn_forget.setText(Html.fromHtml(getResources().getString(R.string.forget)));
        {
            findViewById(R.id.ll_sina).setOnClickListener(this);
            findViewById(R.id.ll_wx).setOnClickListener(this);
            findViewById(R.id.ll_qq).setOnClickListener(this);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);

        regFragment = new RegFragment();

        // Each watcher gets its own field as self and the other field as other, so an edit in
        // either field re-checks both.
        etPhone.addTextChangedListener(new PhonePwdEditChangedListener(etPhone, etPwd, btnLogin));
        etPwd.addTextChangedListener(new PhonePwdEditChangedListener(etPwd, etPhone, btnLogin));
        etPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that Utils.isFastClick reports as too quick, so a double tap does not send
        // two requests.
        if (Utils.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.btn_login) {
            String phone = etPhone.getText().toString(), psw = etPwd.getText().toString();
            // Login proceeds only when both Control checks return true and a network is connected.
            if (Control.randPhone(phone) && Control.randPassword(psw)) {
                if (!Utils.isNetworkConnected(getContext())) {
                    Utils.showTips(parent, R.string.check_net_tip);
                } else {
                    login.login(phone, psw);
                }
            }
        } else if (id == R.id.btn_reg) {
            goRegPage();
        } else if (id == R.id.btn_forget) {
            ForgetDialog forget = new ForgetDialog(login);
            forget.show();
        } else if (id == R.id.iv_back) {
            back();
        } else if (id == R.id.ll_sina) {
            login.loginFromThird("SinaWeibo");
        } else if (id == R.id.ll_wx) {
            login.loginFromThird("Wechat");
        } else if (id == R.id.ll_qq) {
            login.loginFromThird("QQ");
        }
    }

    private void back() {
        login.finish();
        // The animation is set right after finish so the closing screen uses push_top_in and
        // push_bottom_out.
        getActivity().overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public boolean onKeyBackDown() {
        back();
        return true;
    }

    /**
     * 跳到注册页面
     */
    private void goRegPage() {
        // Hands this fragment and regFragment to removeFragmentWithAnim from BaseFragment.
        removeFragmentWithAnim(this, regFragment);
    }

    //判断输入框中输入字符串长度，手机号和密码都不为空时设置按钮为可用，否则不可用
    private class PhonePwdEditChangedListener implements TextWatcher {

        EditText self, other;
        Button login;

        public PhonePwdEditChangedListener(EditText self, EditText other, Button login) {
            this.self = self;
            this.other = other;
            this.login = login;
        }

        /**
         * Disables the button if either field is empty. For example, phone "138" with an empty
         * password has a length of 0, so setEnabled(false) runs. Once the password has one
         * character, both lengths are above 0 and the button is enabled.
         */
        private void changView() {
            if (self.getText().toString().length() == 0 || other.getText().toString().length() == 0) {
                login.setEnabled(false);
                login.setClickable(false);
            } else {
                login.setEnabled(true);
                login.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            changView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
