/*
 * Runs phone sign-up inside a LoginActivity in steps. Tapping register validates input and the
 * network, then check() shows a loading dialog and asks the server about the phone. Error code 0
 * in the reply posts message 0 to handler, which opens a VerifyDialog with this fragment as its
 * listener. onBegin requests a code, and onSubmit validates it and calls login.register with the
 * current phone and password. Other views return to LoginFragment, open the agreement page, start
 * third-party login or finish the activity.
 */
package com.jalmeren.volute.fragment.login;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeren.volute.BaseFragment;
import com.jalmeren.volute.Control;
import com.jalmeren.volute.R;
import com.jalmeren.volute.activity.AgreementActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.dialog.LoadingDialog;
import com.jalmeren.volute.dialog.VerifyDialog;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.Utils;

import java.util.Map;

public class RegFragment extends BaseFragment implements View.OnClickListener, VerifyDialog.OnGetCodeListener {

    private EditText etPhone, etPwd;
    private Button btnReg;

    private LoginActivity login;
    /**
     * Built once in init and passed to removeFragmentWithAnim when the user switches back to
     * login.
     */
    private LoginFragment loginFragment;
    /**
     * Created lazily by show and set to null by close, so each show after a close builds a new
     * dialog.
     */
    private LoadingDialog loading;

    @Override
    protected void init() {
        setContentView(R.layout.fragment_layout_reg);
        login = (LoginActivity) getActivity();

        etPhone = (EditText) findViewById(R.id.et_phone);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btnReg = (Button) findViewById(R.id.btn_reg);
        TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        btnReg.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        {
            findViewById(R.id.ll_wx).setOnClickListener(this);
            findViewById(R.id.ll_qq).setOnClickListener(this);
        }
        tvProtocol.setText(Html.fromHtml(getResources().getString(R.string.guide_protocol)));

        loginFragment = new LoginFragment();
    }

    @Override
    public void onClick(View v) {
		if(Utils.isFastClick())
			return;
        int id = v.getId();
        if (id == R.id.tv_login) {
            goLoginPage();
        } else if (id == R.id.btn_reg) {
            String phone = etPhone.getText().toString(), psw = etPwd.getText().toString();
            if (Control.randPhone(phone) && Control.randPassword(psw)) {
                if (!Utils.isNetworkConnected(getContext())) {
                    Utils.showTips(getContext(), R.string.check_net_tip);
                } else {
                    check();
                }
            }
        } else if (id == R.id.iv_back) {
            back();
        } else if (id == R.id.ll_sina) {
            login.loginFromThird("SinaWeibo");
        } else if (id == R.id.ll_wx) {
            login.loginFromThird("Wechat");
        } else if (id == R.id.ll_qq) {
            login.loginFromThird("QQ");
        } else if (id == R.id.tv_protocol) {
            goAgreement();
        }
    }

    private void goAgreement() {
        startActivity(AgreementActivity.class);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    private void back() {
        login.finish();
        getActivity().overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public boolean onKeyBackDown() {
        back();
        return true;
    }

    /**
     * 跳到登录页面
     */
    private void goLoginPage() {
        removeFragmentWithAnim(this, loginFragment);
    }

    /**
     * This is step one of sign-up. The loading dialog stays up until checkPhone answers, and close
     * runs first in both callbacks.
     */
    private void check() {
		show();
		String phone = etPhone.getText().toString();
		HttpUtils.http().checkPhone(phone, new HttpUtils.XCallBack() {
			@Override
			public void onResponse(String result) {
				close();
				Map<String, Object> map = JsonUtil.toMap_msg(result);
				Integer error_code = (Integer) map.get("error_code");
				// Code 0 moves on to the verify dialog, 1 shows phone_has_used, and any other code
				// shows the msg field from the reply.
				if (error_code == 0) {
					// The dialog is opened through handler rather than here, so it is built on the
					// looper that handler is bound to.
					handler.sendEmptyMessage(0);
				} else if (error_code == 1) {
					Utils.showTips(getActivity(), R.string.phone_has_used);
				} else {
					Utils.showTips(getActivity(), (String) map.get("msg"));
				}
			}

			@Override
			public void onError(String msg) {
				close();
				Utils.showTips(getActivity(), msg);
			}
		});
	}

    /**
     * Called from onBegin. The result only shows a tip, and on failure the server message or error
     * text also goes to Logs.
     */
    private void getCode() {
        String phone = etPhone.getText().toString();
        HttpUtils.http().getCode(phone, new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = JsonUtil.toMap_msg(result);
                Integer error_code = (Integer) map.get("error_code");
                if (error_code == 0) {
                    Utils.showTips(getActivity(), R.string.code_send_success);
                } else {
					Logs.e("msg = " + map.get("msg"));
                    Utils.showTips(getActivity(), getString(R.string.code_send_fail));
                }
            }

            @Override
            public void onError(String msg) {
				Logs.e("msg = " + msg);
				Utils.showTips(getActivity(), getString(R.string.code_send_fail));
            }
        });
    }

    private VerifyDialog verify;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    verify = new VerifyDialog(login);
                    verify.show();
                    // Registering this fragment routes the dialog's onBegin and onSubmit back
                    // here, and verify is kept so onSubmit can dismiss it.
                    verify.setOnGetCodeListener(RegFragment.this);
                    break;
            }
        }
    };

    @Override
    public void onBegin() {
        getCode();
    }

    @Override
    public void onSubmit(String code) {
        // The code must pass Control.randCode and the device must be online. Only then is the
        // dialog dismissed and registration started.
        if (Control.randCode(code)) {
            if (!Utils.isNetworkConnected(getActivity())) {
                Utils.showTips(getActivity(), R.string.check_net_tip);
            } else {
                verify.dismiss();

                // Phone and password are read again at submit time, so they reflect any edit made
                // after check().
                String phone = etPhone.getText().toString(), psw = etPwd.getText().toString();
                login.register(phone, psw, code);
            }
        }
    }

    public void show() {
        if (loading == null) {
            loading = new LoadingDialog(getActivity());
        }
        loading.show();
        loading.setCanceledOnTouchOutside(false);
    }

    public void close() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
