/*
 * Shows the user's profile area: avatar, nickname, and entries for uploading, feedback, copying a
 * string and logging out. Login state comes from BaseApplication.user and is read in initData,
 * then again in onResume after a pause; checkLogin redraws the views to match. Nickname editing
 * swaps the name label for an input row through updateNickName, and submitNickName validates the
 * input and sends it with HttpUtils. Tapping the avatar opens a camera/album chooser. A camera
 * result goes to CutImageActivity, and BusUtils can also start the camera through onCamera.
 */
package com.jalmeren.volute.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.activity.AlbumActivity;
import com.jalmeren.volute.activity.CutImageActivity;
import com.jalmeren.volute.activity.FeedbackActivity;
import com.jalmeren.volute.activity.LoginActivity;
import com.jalmeren.volute.activity.UploadActivity;
import com.jalmeren.volute.dialog.BottomDialog;
import com.jalmeren.volute.dialog.TextDialog;
import com.jalmeren.volute.inter.OnCameraListener;
import com.jalmeren.volute.util.BusUtils;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.SPUtils;
import com.jalmeren.volute.util.Utils;
import com.jalmeren.volute.view.CircleImageView;
import com.jalmeren.volute.view.GlideCircleTransform;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserFragment extends Fragment implements View.OnClickListener, OnCameraListener {
    private View fragment;
    private RelativeLayout rl_login;// 登录区域
    private CircleImageView iv_user_header;// 用户头像
    private TextView tv_user_name; // 用户名称
    private RelativeLayout rl_upload_key;// 上传钥匙
    private RelativeLayout rl_feedback_key;// 反馈
    private RelativeLayout rl_copy_key;// 复制钥匙
    private RelativeLayout rl_login_key;// 退出登录，注销
    private LinearLayout layout_input_name;
    private EditText et_user_name;
    private Button btn_submit;

    private Context context;
    /**
     * Kept in step with BaseApplication.user: true when it has a userid or a uniqueid; checkLogin
     * writes it.
     */
    private boolean isLogin;// 是否已经登录
    /**
     * True while the input row is shown; avatar and login-area taps then close the editor instead
     * of opening the photo chooser.
     */
    private boolean isEditName;// 是否在编辑昵称

    /**
     * Set in onPause so onResume re-reads login state only when the page comes back, not on the
     * first resume after creation, which initData already covers.
     */
    private boolean isPause = false;

    /**
     * Matched in onActivityResult to recognise the camera's reply.
     */
    private final int REQUEST_CODE_TAKE_PICTURE = 1000;

    public UserFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        fragment = inflater.inflate(R.layout.fragment_user, null);
        // initView must run before initData, because checkLogin and updateNickName use the views
        // it looks up.
        initView();
        initData();
        return fragment;
    }

    private void initView() {
        // 顶部
        rl_login = (RelativeLayout) fragment.findViewById(R.id.rl_login);
        iv_user_header = (CircleImageView) fragment.findViewById(R.id.iv_user_header);
        tv_user_name = (TextView) fragment.findViewById(R.id.tv_user_name);
        // 上传钥匙
        rl_upload_key = (RelativeLayout) fragment.findViewById(R.id.rl_upload_key);
        // 反馈
        rl_feedback_key = (RelativeLayout) fragment.findViewById(R.id.rl_feedback_key);
        // 复制钥匙
        rl_copy_key = (RelativeLayout) fragment.findViewById(R.id.rl_copy_key);
        // 注销
        rl_login_key = (RelativeLayout) fragment.findViewById(R.id.rl_login_key);
        // 昵称输入
        layout_input_name = (LinearLayout) fragment.findViewById(R.id.layout_input_name);
        et_user_name = (EditText) fragment.findViewById(R.id.et_user_name);
        btn_submit = (Button) fragment.findViewById(R.id.btn_submit);
        // 设置监听器
        rl_login.setOnClickListener(this);
        rl_upload_key.setOnClickListener(this);
        rl_feedback_key.setOnClickListener(this);
        rl_copy_key.setOnClickListener(this);
        rl_login_key.setOnClickListener(this);
        iv_user_header.setOnClickListener(this);
        tv_user_name.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        fragment.findViewById(R.id.rl_login).setOnClickListener(this);
        //注册监听器
        BusUtils.get().setOnCameraListener(this);
    }

    private void initData() {
        // Either id is enough to count as logged in; BaseApplication.user itself must already
        // exist here.
        isLogin = BaseApplication.user.userid != null || BaseApplication.user.uniqueid != null;
        checkLogin(isLogin);
        // The page always starts with the name label shown and the editor hidden.
        updateNickName(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The login area and the avatar behave the same: go to login, close an open editor, or
            // open the photo chooser.
            case R.id.rl_login:
                if (!isLogin) {
                    goLogin();
                } else {
                    if (isEditName) {
                        updateNickName(false);
                    } else {
                        updateHeader();
                    }
                }
                break;
            case R.id.iv_user_header:
                if (!isLogin) {
                    goLogin();
                } else {
                    if (isEditName) {
                        updateNickName(false);
                    } else {
                        updateHeader();
                    }
                }
                break;
            case R.id.tv_user_name:
                if (!isLogin) {
                    goLogin();// 未登录，点击用户名则去登录
                } else {
                    // Pre-fills the editor with the current nickname. Nothing here sets the
                    // EditText's selected state, so this call opens the editor.
                    et_user_name.setText(BaseApplication.user.nickname);
                    updateNickName(!et_user_name.isSelected());
                }
                break;
            case R.id.btn_submit:
                submitNickName();
                break;
            case R.id.rl_upload_key:
                // 检测当前是否已经登录，未登录，则提示先登录
                if (isLogin) {
                    startActivity(new Intent(context, UploadActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.push_top_out);
                } else {
                    // Uploading needs a login; otherwise only a tip is shown.
                    Utils.showTips(getActivity(), R.string.login_before_upload_tip);
                }
                break;
            case R.id.rl_feedback_key:
                startActivity(new Intent(context, FeedbackActivity.class));
                getActivity().overridePendingTransition(R.anim.push_bottom_in,
                    R.anim.push_top_out);
                break;
            case R.id.rl_copy_key:
                // Puts the text of the string resource R.string.qq on the clipboard.
                Utils.copy2Clipboard(context, getString(R.string.qq));
                Utils.showTips(context, R.string.copy_success);
                break;
            case R.id.rl_login_key:
                // The confirm dialog can't be closed by an outside touch; only onConfirm logs out.
                final TextDialog dialog = new TextDialog(context);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                // 确定退出登录
                dialog.setOnKeyListener(new TextDialog.OnKeyListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        logout();
                        dialog.dismiss();
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * 接受BusUtil的拍照
     */
    @Override
    public void onCamera() {
        camera();
    }

    /*
     * 退出登录
     */
    private void logout() {
        // Clears the stored copy first, then the in-memory user, then redraws as logged out, so
        // nothing afterwards sees a user that no longer exists.
        SPUtils.getInstance(getActivity()).remove("user");// 清除存储的User
        BaseApplication.clearUser();// 清除存活的User对象
        checkLogin(false);// 刷新界面
    }

    /**
     * 根据是否为登录状态来显示界面
     *
     * @param isLogin
     */
    private void checkLogin(boolean isLogin) {
        this.isLogin = isLogin;
        // Every call shows the label and hides the input row, whatever the login state.
        tv_user_name.setVisibility(View.VISIBLE);
        layout_input_name.setVisibility(View.INVISIBLE);
        if (this.isLogin) {
            Logs.e("BaseApplication.user.imgurl = " + BaseApplication.user.imgurl);
            loadIntoUrlCircle(context, BaseApplication.user.imgurl, R.drawable.icon_header,
                iv_user_header);
            tv_user_name.setText(BaseApplication.user.nickname);
            rl_login_key.setVisibility(View.VISIBLE);
        } else {
            iv_user_header.setImageResource(R.drawable.icon_header);
            tv_user_name.setText(R.string.name);
            rl_login_key.setVisibility(View.INVISIBLE);
        }
    }


    public void loadIntoUrlCircle(Context context, String imageUrl, int errorImageId,
                                  final CircleImageView imageView) {
        // Glide includes the signature in its cache key, so a new "sign" value makes it load the
        // avatar again instead of reusing a cached one. An empty string is used when nothing is
        // stored.
        String sign = (String) SPUtils.getInstance(context).get("sign", "");
        Glide.with(context)
            .load(imageUrl)
            .asBitmap()
            .signature(new StringSignature(sign))
            .transform(
                new GlideCircleTransform(context, 2, context.getResources().getColor(
                    R.color.data)))
            .error(errorImageId)
            .into(new SimpleTarget<Bitmap>(BaseApplication.app().width / 4,
                BaseApplication.app().width / 4) {
                @Override
                public void onResourceReady(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                    Logs.e("resource = " + resource);
                    // The loaded circle-transformed bitmap is put straight into the view.
                    imageView.setImageBitmap(resource);
                }
            });
    }

    /**
     * 打开底部弹框
     */
    private void updateHeader() {
        // Two options: the camera, or AlbumActivity for a stored picture. The dismiss listener
        // does nothing.
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.addOption(getString(R.string.camera), new BottomDialog.OnOptionClickListener() {

            @Override
            public void onOptionClick() {
                camera();
            }
        }).addOption(getString(R.string.album), new BottomDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick() {
                startActivity(new Intent(context, AlbumActivity.class));
                getActivity().overridePendingTransition(R.anim.push_bottom_in,
                    R.anim.push_top_out);

            }
        }).setDialogDismissListener(new BottomDialog.DialogDismissListener() {
            @Override
            public void onDismiss() {

            }
        }).create().show();
    }

    /**
     * 拍照
     */
    public void camera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Started for a result, so the reply comes back to onActivityResult under
        // REQUEST_CODE_TAKE_PICTURE.
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // A cancelled capture is ignored. On success the camera's extras are passed to
                // CutImageActivity together with type 0.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, CutImageActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtras(data.getExtras());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.push_top_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * true shows, focuses and enables the editor and opens the keyboard; false shows the label
     * again and hides the keyboard.
     */
    private void updateNickName(boolean update) {
        this.isEditName = update;
        if (isEditName) {
            et_user_name.setFocusable(true);
            et_user_name.requestFocus();
            et_user_name.setEnabled(true);

            tv_user_name.setVisibility(View.INVISIBLE);
            layout_input_name.setVisibility(View.VISIBLE);
            Utils.showInputWindow(getActivity(), et_user_name);
        } else {
            tv_user_name.setVisibility(View.VISIBLE);
            layout_input_name.setVisibility(View.INVISIBLE);
            Utils.hindInputWindow(getActivity(), et_user_name);
        }
    }

    /**
     * 校验个人昵称
     */
    public boolean checkField(String nickstr) {
        // Checks run in order, and only the first failure is shown: "abcdefghij" (10 characters)
        // fails on length, "ab c" fails on format because a space is neither \w nor a CJK
        // ideograph, and only valid input gets the network check.
        if (nickstr.length() > 9 || nickstr.length() < 1) {
            Utils.showTips(getActivity(), R.string.nickname_length_tip);
        } else if (!nicknameOk(nickstr)) {
            Utils.showTips(getActivity(), R.string.nickname_format_tip);
        } else if (!Utils.isNetworkConnected(getActivity())) {
            Utils.showTips(getActivity(), R.string.check_net_tip);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logs.e("User ------------- onPause");
        // Closes the Baidu statistics page span opened in onResume.
        isPause = true;
        // 百度数据监听 onPause
        StatService.onPageEnd(context, UserFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(context, UserFragment.class.getName());
        // Skipped on the first resume after creation; later resumes pick up a login or logout that
        // happened on another screen.
        if (isPause) {
            Logs.e("User ------------- onResume");
            isPause = false;
            isLogin = BaseApplication.user.userid != null
                || BaseApplication.user.uniqueid != null;
            checkLogin(isLogin);
        }
    }

    public boolean nicknameOk(String str) {
        // 字母、数字、下划线或汉字，1到9个字符
        Pattern p = Pattern.compile("[\\w\\u4E00-\\u9FA5]{1,9}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 提交用户昵称
     */
    private void submitNickName() {
        final String nickname = et_user_name.getText().toString();
        // An unchanged nickname just closes the editor and sends no request.
        if (BaseApplication.user.nickname.equals(nickname)) {
            updateNickName(false);
        } else if (checkField(nickname)) {
            HttpUtils.http().sendName(nickname, new HttpUtils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    // The reply counts as success only when error_code is 0. The server's "data"
                    // value becomes the new nickname, which is saved before the views are redrawn.
                    Map<String, Object> map = JsonUtil.toMap_msg(result);
                    Integer error_code = (Integer) map.get("error_code");
                    if (error_code == 0) {
                        Logs.e("修改成功");
                        BaseApplication.user.nickname = (String) map.get("data");
                        BaseApplication.user.save(getActivity());
                        // checkLogin redraws the label with the new name; updateNickName(false)
                        // then clears isEditName and hides the keyboard.
                        checkLogin(true);
                        updateNickName(false);
                    } else {
                        Utils.showTips(getActivity(), R.string.nickname_update_fail);
                    }
                }

                @Override
                public void onError(String msg) {
                    // Any request failure shows the same tip, and the editor stays open with the
                    // typed text.
                    Utils.showTips(getActivity(), R.string.nickname_update_fail);
                }
            });
        }
    }

    /**
     * 跳转到登录页面
     */
    private void goLogin() {
        // After login the user returns here, and onResume re-reads the login state because onPause
        // has set isPause.
        startActivity(new Intent(context, LoginActivity.class));
        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

}
