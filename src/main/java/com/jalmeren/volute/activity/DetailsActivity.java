/*
 * Shows one panorama item full-screen inside the shared Unity player view, with matching portrait
 * and landscape overlays for the author, like, browse, comment and share controls. onCreate binds
 * both overlay sets and sizes the comment and share panels. init() then fills them from the
 * FileInfo extra, reports a browse, and moves the application's single Unity player view into
 * tv_view, sending it load and gyro messages. Likes, browses and comments go through HttpUtils
 * callbacks that update the same FileInfo, refresh both overlays and pass the item to BusUtils
 * listeners along with from and position. Comment paging results reach the list through the
 * Handler, and STATE records which panel back-press should close first.
 */
package com.jalmeren.volute.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.adapter.CommentAdapter;
import com.jalmeren.volute.adapter.ShareAdapter;
import com.jalmeren.volute.dialog.LoadingDialog;
import com.jalmeren.volute.model.Comment;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.BusUtils;
import com.jalmeren.volute.util.FileUtil;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.SPUtils;
import com.jalmeren.volute.util.Utils;
import com.jalmeren.volute.view.CircleImageView;
import com.jalmeren.volute.view.GlideCircleTransform;
import com.jalmeren.volute.view.softkey.SoftKeyBoardListener;
import com.jalmeren.volute.view.widget.RefreshListView;
import com.jalmeren.volute.view.widget.RefreshListViewListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click, list-refresh, keyboard, share-grid and ShareSDK result listener at once; each of
 * these callbacks is wired to this instance either in onCreate or in the share methods.
 */
public class DetailsActivity extends InterActivity implements RefreshListViewListener,SoftKeyBoardListener.OnSoftKeyBoardChangeListener,AdapterView.OnItemClickListener,PlatformActionListener {

    /**
     * The item on screen. init() reads it, and every server success callback changes it before
     * passing it to the BusUtils listeners.
     */
    private FileInfo info;

    /**
     * Index and origin tag from the launch intent. Both are handed back to BusUtils listeners, and
     * position is also compared with activeid in init().
     */
    private int position;
    private String from;

    /**
     * Defaults to -1 when the extra is missing. When it equals position, init() sends no load
     * message to Unity.
     */
    private int activeid;

    /**
     * Holds the Unity player view, which init() inserts at child index 0.
     */
    private FrameLayout tv_view;
    private RelativeLayout portrait;
    private RelativeLayout landscape;

    /**
     * The portrait and landscape controls mirror each other. Every state change is written to both
     * sets, so switching orientation shows the same values.
     */
    private RelativeLayout port_iv_back;
    private CircleImageView port_iv_header;
    private TextView port_tv_name;
    private RelativeLayout port_iv_gyro;
    public ImageView port_icon_gyro;
    public LinearLayout port_iv_liked;
    public ImageView port_icon_liked;
    private TextView port_tv_likes;
    private TextView port_tv_browse;
    public LinearLayout port_iv_comment;
    private TextView port_tv_comment;
    public LinearLayout port_iv_share;

    private RelativeLayout land_iv_back;
    private CircleImageView land_iv_header;
    private TextView land_tv_name;
    private RelativeLayout land_iv_gyro;
    public ImageView land_icon_gyro;
    public LinearLayout land_iv_liked;
    public ImageView land_icon_liked;
    private TextView land_tv_likes;
    private TextView land_tv_browse;
    public LinearLayout land_iv_comment;
    private TextView land_tv_comment;
    public LinearLayout land_iv_share;

    public FrameLayout comment_all;
    public RelativeLayout comment;
    public TextView tv_total;
    public RefreshListView lv_comment;

    /**
     * Backing list shared with CommentAdapter. Network callbacks replace or extend it and then ask
     * the Handler to refresh the adapter.
     */
    private List<Comment> array=new ArrayList<>();

    public EditText et_comment;
    public TextView tv_send;

    public RelativeLayout share;

    public LinearLayout dialog;
    private GridView gv_share;
    private ShareAdapter s_adapter;
    /**
     * The order must match the cases in shareIntoUrl: grid position 0 shares to Wechat friends, 1
     * to Moments, 2 to QQ, 3 to QZone and 4 to Sina Weibo.
     */
    private Integer[] shareId = {R.drawable.share_wechat,R.drawable.share_wecircle,R.drawable.share_qq,R.drawable.share_qzone,R.drawable.share_weibo};

    private ImageView iv_close;
    public CommentAdapter c_adapter;



    /**
     * Records which overlay is open. onClick sets it whenever a panel opens or closes, and
     * onBackPressed uses it to close the open panel instead of leaving the screen.
     */
    private final int INIT=0;
    private final int COMMENT=1;
    private final int SHARE=2;
    private int STATE=INIT;

    /**
     * The gyro starts on in onCreate and onNewIntent. onClick toggles it, and initUnityPlayer
     * sends it to Unity again on each resume.
     */
    private boolean isOpenGyro=true;

    /**
     * Finishes comment loads on the thread that created the activity. Message 0 is a first-page
     * success, 1 is a later page with the server code in arg1, and 10 and 11 are the matching
     * failures; each case first dismisses the loading dialog.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    close();
                    if(c_adapter!=null){
                        c_adapter.notifyDataSetChanged();
                    }else{
                        // The first successful load creates the adapter over array, and later
                        // loads reuse it.
                        c_adapter=new CommentAdapter(context,array);
                    }
                    lv_comment.setAdapter(c_adapter);
                    lv_comment.stopRefresh();
                    // Load-more is enabled again after each first-page result, which undoes a
                    // no-more-data stop left by an earlier page.
                    lv_comment.setLoadMoreEnable(true);
                    break;
                case 1:
                    close();
                    if(c_adapter!=null){
                        c_adapter.notifyDataSetChanged();
                    }
                    int code= msg.arg1;
                    // A code of 1 on a later page tells the list there is no more data, so
                    // load-more stops. Any other code just ends this load.
                    if(code==1){
                        lv_comment.stopLoadMoreForNoDatas();
                    }else {
                        lv_comment.stopLoadMore();
                    }
                    break;
                case 10:
                    close();
                    lv_comment.stopRefresh();
                    lv_comment.setLoadMoreEnable(true);
                    break;
                case 11:
                    close();
                    lv_comment.stopLoadMore();
                    break;
            }
        }
    };

    /**
     * Reads the launch extras, binds both overlay sets to this click listener and hides the
     * comment and share panels. All views must be bound and sized before init() fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the panorama fills the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        from=getIntent().getStringExtra("from");

        setTitle(0,true);
        setContent(R.layout.activity_details);

        // Registers with App, so back() can finish this screen through App.finish.
        App.add(this);

        isOpenGyro=true;

        activeid=getIntent().getIntExtra("activeid",-1);
        position=getIntent().getIntExtra("position",0);
        // Every later step reads this object, so the launch intent has to carry a FileInfo.
        info= (FileInfo) getIntent().getSerializableExtra("FileInfo");

        tv_view= (FrameLayout) findViewById(R.id.tv_view);

        portrait= (RelativeLayout) findViewById(R.id.portrait);
        landscape= (RelativeLayout) findViewById(R.id.landscape);

        port_iv_back= (RelativeLayout) findViewById(R.id.port_iv_back);
        port_iv_header= (CircleImageView) findViewById(R.id.port_iv_header);
        port_tv_name= (TextView) findViewById(R.id.port_tv_name);
        port_iv_gyro= (RelativeLayout) findViewById(R.id.port_iv_gyro);
        port_icon_gyro= (ImageView) findViewById(R.id.port_icon_gyro);
        port_iv_liked= (LinearLayout) findViewById(R.id.port_iv_liked);
        port_icon_liked= (ImageView) findViewById(R.id.port_icon_liked);
        port_tv_likes = (TextView) findViewById(R.id.port_tv_likes);
        port_tv_browse = (TextView) findViewById(R.id.port_tv_browse);
        port_iv_comment = (LinearLayout) findViewById(R.id.port_iv_comment);
        port_tv_comment = (TextView) findViewById(R.id.port_tv_comment);
        port_iv_share = (LinearLayout) findViewById(R.id.port_iv_share);
        port_iv_back.setOnClickListener(this);
        port_iv_gyro.setOnClickListener(this);
        port_iv_liked.setOnClickListener(this);
        port_iv_comment.setOnClickListener(this);
        port_iv_share.setOnClickListener(this);

        land_iv_back= (RelativeLayout) findViewById(R.id.land_iv_back);
        land_iv_header= (CircleImageView) findViewById(R.id.land_iv_header);
        land_tv_name= (TextView) findViewById(R.id.land_tv_name);
        land_iv_gyro= (RelativeLayout) findViewById(R.id.land_iv_gyro);
        land_icon_gyro= (ImageView) findViewById(R.id.land_icon_gyro);
        land_iv_liked= (LinearLayout) findViewById(R.id.land_iv_liked);
        land_icon_liked= (ImageView) findViewById(R.id.land_icon_liked);
        land_tv_likes = (TextView) findViewById(R.id.land_tv_likes);
        land_tv_browse = (TextView) findViewById(R.id.land_tv_browse);
        land_iv_comment = (LinearLayout) findViewById(R.id.land_iv_comment);
        land_tv_comment = (TextView) findViewById(R.id.land_tv_comment);
        land_iv_share = (LinearLayout) findViewById(R.id.land_iv_share);
        land_iv_back.setOnClickListener(this);
        land_iv_gyro.setOnClickListener(this);
        land_iv_liked.setOnClickListener(this);
        land_iv_comment.setOnClickListener(this);
        land_iv_share.setOnClickListener(this);

        comment_all = (FrameLayout) findViewById(R.id.comment_all);
        comment_all.setOnClickListener(this);
        comment_all.setVisibility(View.GONE);
        comment = (RelativeLayout) findViewById(R.id.comment);
        // The comment panel takes two thirds of the application's stored height, e.g. 1920 gives
        // 1280. keyBoardHide restores the same value.
        ViewGroup.LayoutParams params = comment.getLayoutParams();
        if(params==null){
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseApplication.app().height *2/3);
        }else{
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = BaseApplication.app().height *2/3;
        }
        comment.setLayoutParams(params);

        tv_total= (TextView) findViewById(R.id.tv_total);
        lv_comment = (RefreshListView) findViewById(R.id.lv_comment);
        lv_comment.setRefreshEnable(true);
        lv_comment.setLoadMoreEnable(true);
        lv_comment.setOnRefreshListViewListener(this);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_send= (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);

        share= (RelativeLayout) findViewById(R.id.share);
        share.setOnClickListener(this);
        share.setVisibility(View.GONE);
        dialog= (LinearLayout) findViewById(R.id.dialog);
        // The share dialog is two thirds of the stored width, e.g. 1080 gives 720, and its height
        // follows its content.
        ViewGroup.LayoutParams dlp=dialog.getLayoutParams();
        if(dlp==null){
            dlp=new ViewGroup.LayoutParams(BaseApplication.app().width*2/3,ViewGroup.LayoutParams.WRAP_CONTENT);
        }else{
            dlp.width=BaseApplication.app().width*2/3;
            dlp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        dialog.setLayoutParams(dlp);
        gv_share= (GridView) findViewById(R.id.gv_share);
        iv_close= (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        // Registers for keyboard show and hide events, so the comment panel can move above the
        // keyboard.
        SoftKeyBoardListener.setListener(this,this);

        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        isOpenGyro=true;

        from=getIntent().getStringExtra("from");

        activeid=getIntent().getIntExtra("activeid",-1);
        position=getIntent().getIntExtra("position",0);
        info= (FileInfo) getIntent().getSerializableExtra("FileInfo");

        init();
    }

    /**
     * Fills both overlays from info and hands the Unity player view to this screen. It is called
     * from onCreate and onNewIntent, so it has to work when it runs again on the same views.
     */
    private void init(){

        // Chooses the overlay for the current orientation before any values are shown.
        setScreenChange();

        loadIntoUrlCircle(context,info.getHeader(),R.drawable.icon_header,port_iv_header);
        loadIntoUrlCircle(context,info.getHeader(),R.drawable.icon_header,land_iv_header);

        port_tv_name.setText(info.getName());
        land_tv_name.setText(info.getName());

        if(info.isLiked()){
            port_icon_liked.setImageResource(R.drawable.icon_liked);
            land_icon_liked.setImageResource(R.drawable.icon_liked);

        }else {
            port_icon_liked.setImageResource(R.drawable.icon_unliked);
            land_icon_liked.setImageResource(R.drawable.icon_unliked);
        }

        port_tv_likes.setText(Utils.numberToString(info.getLikes()));
        land_tv_likes.setText(Utils.numberToString(info.getLikes()));

        // Counts this view locally before sendBrowse reports it, so the shown number already
        // includes it, e.g. 41 becomes 42. The info later sent to BusUtils listeners carries the
        // same count.
        int browse=info.getBrowse();
        info.setBrowse(browse+1);
        port_tv_browse.setText(Utils.numberToString(info.getBrowse()));
        land_tv_browse.setText(Utils.numberToString(info.getBrowse()));

        port_tv_comment.setText(Utils.numberToString(info.getCommentNum()));
        land_tv_comment.setText(Utils.numberToString(info.getCommentNum()));

        // The comment string resource is used as a format pattern, with the comment count as its
        // argument.
        tv_total.setText(String.format(getResources().getString(R.string.comment),info.getCommentNum()));

        // The adapter and the item listener are set again on every init().
        s_adapter = new ShareAdapter(context,shareId);
        gv_share.setAdapter(s_adapter);
        gv_share.setOnItemClickListener(this);

        sendBrowse(info);

        initUnityPlayer();
        // The player view is shared across screens, so it is first taken from whatever parent
        // holds it. Only child index 0 of that parent is removed, which relies on the player
        // sitting at that index, as it does after the addView below.
        ViewGroup parent = (ViewGroup) BaseApplication.app().getPlayer().getView().getParent();
        if(parent!=null){
            parent.removeViewAt(0);
        }
        tv_view.setAlpha(1.0f);
        // Reuses the player's existing layout params if there are any and makes them fill tv_view.
        ViewGroup.LayoutParams lp = BaseApplication.app().getPlayer().getView().getLayoutParams();
        if(lp==null){
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // When activeid equals position, no load message is sent and Unity keeps what it already
        // shows. Otherwise, shape type 0 sends the whole FileInfo as JSON to LoadImage, and any
        // other type sends only the path to LoadPhotoSphere.
        if(activeid!=position) {
            String json = JsonUtil.toJson(info);
            Logs.e("json = " + json);
            if (info.getShapeType() == 0) {
                UnityPlayer.UnitySendMessage("EventSystem", "LoadImage", json);
            } else {
                UnityPlayer.UnitySendMessage("EventSystem", "LoadPhotoSphere", info.getPath());
            }
        }
        // Index 0 places the player beneath any other children of tv_view.
        tv_view.addView(BaseApplication.app().getPlayer().getView(),0,lp);
    }


    /**
     * Puts the Unity scene into its main, non-VR mode and applies the gyro flag again. It runs
     * from init() and on every onResume.
     */
    private void initUnityPlayer(){
        UnityPlayer.UnitySendMessage("EventSystem", "CloseVr","");
        UnityPlayer.UnitySendMessage("EventSystem", "OpenMain","");
        setOpenGyro(isOpenGyro);
    }

    @Override
    public void onClick(View v) {
        // Utils.isFastClick drops clicks that arrive too soon after the previous one, before any
        // action runs.
        if(Utils.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.port_iv_back:
            case R.id.land_iv_back:
                back();
                break;
            case R.id.port_iv_gyro:
            case R.id.land_iv_gyro:
                isOpenGyro=isOpenGyro?false:true;
                setOpenGyro(isOpenGyro);
                break;
            case R.id.port_iv_liked:
            case R.id.land_iv_liked:
                if(!info.isLiked()){
                    sendLiked(info);
                }
                break;
            case R.id.port_iv_comment:
            case R.id.land_iv_comment:
                // The comment panel opens even when offline, so back can still close it. With a
                // connection the list is reloaded from page 0, which getCommentList treats like
                // page 1.
                STATE=COMMENT;
                comment_all.setVisibility(View.VISIBLE);
                if(!Utils.isNetworkConnected(context)) {
                    Utils.showTips(context, R.string.check_net_tip);
                    return;
                }
                show();
                pageComment=0;
                getCommentList(info.getImgId(),pageComment);
                break;
            case R.id.port_iv_share:
            case R.id.land_iv_share:
                STATE=SHARE;
                share.setVisibility(View.VISIBLE);
                break;
            case R.id.comment_all:
                STATE=INIT;
                comment_all.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                STATE=INIT;
                share.setVisibility(View.GONE);
                break;
            case R.id.tv_send:
                // Opens the login screen only when both userid and uniqueid are null. Otherwise,
                // empty text or no network stops with a tip before the loading dialog appears.
                if(BaseApplication.user.userid==null&&BaseApplication.user.uniqueid==null) {
                    startActivity(new Intent(context, LoginActivity.class));
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                }else {
                    String content = et_comment.getText().toString();
                    if (content.isEmpty()) {
                        Utils.showTips(context, R.string.comment_null);
                        return;
                    }
                    if (!Utils.isNetworkConnected(context)) {
                        Utils.showTips(context, R.string.check_net_tip);
                        return;
                    }
                    show();
                    comment(info.getImgId(), content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Current comment page. Opening the panel sets it to 0 and onRefresh sets it to 1. onLoad
     * turns 0 into 1 before adding one, so the first load-more after either case asks for page 2.
     */
    private int pageComment=1;

    @Override
    public void onRefresh() {
        pageComment=1;
        getCommentList(info.getImgId(),pageComment);
    }

    @Override
    public void onLoad() {
        if(pageComment==0){
            pageComment=1;
        }
        pageComment++;
        getCommentList(info.getImgId(),pageComment);
    }

    @Override
    public void keyBoardShow(int height) {
        Logs.e("键盘显示 高度："+height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseApplication.app().height-height);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin=height;
        comment.setLayoutParams(params);
    }

    @Override
    public void keyBoardHide(int height) {
        Logs.e("键盘隐藏 高度：" + height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseApplication.app().height*2/3);
        params.gravity = Gravity.BOTTOM;
        comment.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initUnityPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenChange();
    }

    private void setScreenChange(){
        if(isScreenChange()){
            landscape.setVisibility(View.VISIBLE);
            portrait.setVisibility(View.GONE);
        }else {
            landscape.setVisibility(View.GONE);
            portrait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for landscape. Portrait and any other orientation value give false.
     */
    private boolean isScreenChange(){
        Configuration mConfiguration  = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation;
        if(ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        }else if(ori == mConfiguration.ORIENTATION_PORTRAIT){
            //竖屏
            return false;
        }
        return false;
    }

    /**
     * Tells Unity to leave its main mode, finishes the activity through App, then plays the
     * slide-down transition.
     */
    private void back(){
        UnityPlayer.UnitySendMessage("EventSystem", "CloseMain","");
        App.finish(this);
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        if(STATE==COMMENT){
            STATE=INIT;
            comment_all.setVisibility(View.GONE);
        }else if(STATE==SHARE){
            STATE=INIT;
            share.setVisibility(View.GONE);
        }else {
            back();
        }
    }

    /**
     * Keeps both gyro icons in step with the flag and tells Unity to start or stop using the
     * gyroscope.
     */
    private void setOpenGyro(boolean isOpenGyro){
        if(isOpenGyro){
            port_icon_gyro.setImageResource(R.drawable.icon_gyro);
            land_icon_gyro.setImageResource(R.drawable.icon_gyro);

            UnityPlayer.UnitySendMessage("EventSystem", "OpenGyro","");
        }else {
            port_icon_gyro.setImageResource(R.drawable.icon_gyro_close);
            land_icon_gyro.setImageResource(R.drawable.icon_gyro_close);

            UnityPlayer.UnitySendMessage("EventSystem", "CloseGyro","");
        }
    }

    /**
     * Reports a like. On error_code 0 the item is marked liked, its count goes up by one, both
     * overlays are updated, and BusUtils listeners receive the changed info with from and
     * position. onClick calls this only while the item is not yet liked.
     */
    public void sendLiked(final FileInfo info) {
        HttpUtils.http().sendLiked(info.getImgId(), new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Map<String,Object> map= JsonUtil.toMap_msg(result);
                int code= (int) map.get("error_code");
                if(code==0){
                    Logs.e("点赞成功");
                    Utils.showTips(context,R.string.like_success);

                    info.setIsLiked(true);
                    int likes = info.getLikes();
                    info.setLikes(likes + 1);

                    port_icon_liked.setImageResource(R.drawable.icon_liked);

                    land_icon_liked.setImageResource(R.drawable.icon_liked);

                    port_tv_likes.setText(Utils.numberToString(info.getLikes()));
                    land_tv_likes.setText(Utils.numberToString(info.getLikes()));

                    if(BusUtils.get().getOnLikedListener()!=null) {
                        BusUtils.get().getOnLikedListener().onUpdate(from,position,info);
                    }
                    if(BusUtils.get().getOnHomeListener()!=null) {
                        BusUtils.get().getOnHomeListener().onUpdate(from, position, info);
                    }
                }else {
                    Utils.showTips(context,getResources().getString(R.string.like_fail));
                }
            }

            @Override
            public void onError(String msg) {
                Utils.showTips(context,getResources().getString(R.string.like_fail));
            }
        });
    }

    /**
     * Reports the view counted in init(). On success it only forwards the already incremented info
     * to BusUtils listeners; a failure is logged, and the shown count is not changed.
     */
    public void sendBrowse(final FileInfo info){
        HttpUtils.http().sendBrowse(info.getImgId(), new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Map<String,Object> map= JsonUtil.toMap_msg(result);
                int code= (int) map.get("error_code");
                if(code==0){
                    Logs.e("浏览成功");
                    if(BusUtils.get().getOnLikedListener()!=null) {
                        BusUtils.get().getOnLikedListener().onUpdate(from,position,info);
                    }
                    if(BusUtils.get().getOnHomeListener()!=null) {
                        BusUtils.get().getOnHomeListener().onUpdate(from, position, info);
                    }
                }else {
                    Logs.e("浏览失败："+map.get("msg"));
                }
            }

            @Override
            public void onError(String msg) {
                Logs.e("浏览失败："+msg);
            }
        });
    }

    /**
     * Fetches one page of comments. Page 0 or 1 replaces array and posts message 0, a higher page
     * appends and posts 1 with the server code, and errors post 10 or 11 by the same split. The
     * list itself is only touched in the Handler.
     */
    public void getCommentList(String imgid, final int page) {
        HttpUtils.http().getCommentList(imgid,page, new HttpUtils.XDataCallBack1() {
            @Override
            public void onSuccess(int code, List<Comment> list) {
                Logs.e("成功：code = " + code);
                Logs.e("list.size() = " + list.size());

                if(page<=1){
                    array.clear();
                    array.addAll(list);
                    handler.sendEmptyMessage(0);
                }else {
                    array.addAll(list);
                    Message msg=new Message();
                    msg.what=1;
                    msg.arg1=code;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(String msg) {
                if(page<=1){
                    handler.sendEmptyMessage(10);
                }else {
                    handler.sendEmptyMessage(11);
                }
            }
        });
    }

    /**
     * Posts a comment. On success the count in info and on both overlays goes up by one. A Comment
     * built from the current user's image, nickname and text is added to the end of array, so it
     * shows in the list without a reload.
     */
    private  void comment(String imgid , final String content){
        HttpUtils.http().comment(imgid,content, new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Map<String,Object> map=JsonUtil.toMap_msg(result);
                int code= (int) map.get("error_code");
                if(code==0){
                    Logs.e("提交成功");
                    close();
                    Utils.showTips(context,R.string.advice_submit_success);

                    int comment = info.getCommentNum();
                    info.setCommentNum(comment+1);

                    port_tv_comment.setText(Utils.numberToString(info.getCommentNum()));
                    land_tv_comment.setText(Utils.numberToString(info.getCommentNum()));
                    tv_total.setText(String.format(getResources().getString(R.string.comment),info.getCommentNum()));

                    Comment comm=new Comment();
                    comm.setHeader(BaseApplication.user.imgurl);
                    comm.setName(BaseApplication.user.nickname);
                    comm.setComment(content);
                    array.add(comm);

                    Logs.e("c_adapter = " + c_adapter);
                    // Covers a comment posted before any list load has created the adapter.
                    if(c_adapter!=null){
                        c_adapter.notifyDataSetChanged();
                    }else {
                        c_adapter = new CommentAdapter(context, array);
                        lv_comment.setAdapter(c_adapter);
                    }
                    // The input is cleared only after a successful post, so a failed post keeps
                    // the typed text.
                    et_comment.setText("");

                    if(BusUtils.get().getOnLikedListener()!=null) {
                        BusUtils.get().getOnLikedListener().onUpdate(from,position,info);
                    }
                    if(BusUtils.get().getOnHomeListener()!=null) {
                        BusUtils.get().getOnHomeListener().onUpdate(from, position, info);
                    }

                }else {
                    Logs.e("提交失败："+map.get("msg"));
                    Utils.showTips(context,getResources().getString(R.string.advice_submit_fail));

                    close();
                    handler.sendEmptyMessage(12);
                }
            }

            @Override
            public void onError(String msg) {
                Logs.e("提交失败："+msg);
                Utils.showTips(context,getResources().getString(R.string.advice_submit_fail)+msg);

                close();
                handler.sendEmptyMessage(12);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        shareIntoUrl(position);
    }

    /**
     * The position comes from the share grid, in shareId order. Any other value does nothing.
     */
    public void shareIntoUrl(int position){
        switch (position){
            case 0:
                share_WxFriend();
                break;
            case 1:
                share_CircleFriend();
                break;
            case 2:
                share_QQFriend();
                break;
            case 3:
                share_Qzone();
                break;
            case 4:
                share_SinaWeibo();
                break;
            default:break;
        }
    }

    /**
     * Stops with a tip if the Wechat client is not installed. An existing authorization is removed
     * before sharing, and the result reaches onComplete, onError or onCancel on this activity.
     */
    private void share_WxFriend(){
        Logs.e("微信好友分享");
        Platform platform=ShareSDK.getPlatform(Wechat.NAME);
        if (!platform.isClientValid()) {
            Utils.showTips(context, R.string.inistall_wechat_app_tip);
            return;
        }
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(getResources().getString(R.string.app_name));
        sp.setImagePath(FileUtil.getInstance(context).getIcon());
        sp.setText("快看呀！我在蜗壳全景发布了一张全景照片~");
        sp.setUrl(info.getShare());
        Logs.e("sp.getImagePath() = "+sp.getImagePath());
        Logs.e("sp.getUrl() = "+sp.getUrl());
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * Follows the same steps as Wechat friends, but the message text goes in the title and no
     * separate text is set.
     */
    private void share_CircleFriend(){
        Logs.e("微信朋友圈分享");
        Platform platform=ShareSDK.getPlatform(WechatMoments.NAME);
        if (!platform.isClientValid()) {
            Utils.showTips(context, R.string.inistall_wechat_app_tip);
            return;
        }
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle("快看呀！我在蜗壳全景发布了一张全景照片~");
        sp.setImagePath(FileUtil.getInstance(context).getIcon());
        sp.setUrl(info.getShare());
        Logs.e("sp.getImagePath() = "+sp.getImagePath());
        Logs.e("sp.getUrl() = "+sp.getUrl());
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * QQ has no installed-client check here and carries the link in the title URL instead of the
     * URL field.
     */
    private void share_QQFriend(){
        Logs.e("QQ好友分享");
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(getResources().getString(R.string.app_name));
        sp.setImagePath(FileUtil.getInstance(context).getIcon());
        sp.setText("快看呀！我在蜗壳全景发布了一张全景照片~");
        sp.setTitleUrl(info.getShare());
        Logs.e("sp.getImagePath() = "+sp.getImagePath());
        Logs.e("sp.getTitleUrl() = "+sp.getTitleUrl());
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * QZone sets no share type, unlike the other platforms, and also carries the link in the title
     * URL.
     */
    private void share_Qzone(){
        Logs.e("QQ空间分享");
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(getResources().getString(R.string.app_name));
        sp.setImagePath(FileUtil.getInstance(context).getIcon());
        sp.setText("快看呀！我在蜗壳全景发布了一张全景照片~");
        sp.setTitleUrl(info.getShare());
        Logs.e("sp.getImagePath() = "+sp.getImagePath());
        Logs.e("sp.getTitleUrl() = "+sp.getTitleUrl());
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * Weibo uses the Wechat-friends parameters but has no installed-client check.
     */
    private void share_SinaWeibo(){
        Logs.e("新浪微博分享");
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(getResources().getString(R.string.app_name));
        sp.setImagePath(FileUtil.getInstance(context).getIcon());
        sp.setText("快看呀！我在蜗壳全景发布了一张全景照片~");
        sp.setUrl(info.getShare());
        Logs.e("sp.getImagePath() = "+sp.getImagePath());
        Logs.e("sp.getUrl() = "+sp.getUrl());
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * ShareSDK result callbacks. Each one only shows a tip.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Utils.showTips(context,R.string.share_success);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Utils.showTips(context,R.string.share_fail);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Utils.showTips(context,R.string.share_cancel);
    }


    /**
     * Loads an image as a circular bitmap sized to a quarter of the stored width, e.g. 270 pixels
     * for 1080, and shows errorImageId if loading fails. The stored sign string is the Glide cache
     * signature, so when that value changes, the image is fetched again instead of coming from the
     * cache.
     */
    public void loadIntoUrlCircle(Context context, String imageUrl, int errorImageId, final CircleImageView imageView){
        String sign = (String) SPUtils.getInstance(context).get("sign","");
        Glide.with(context).load(imageUrl).asBitmap().signature(new StringSignature(sign)).transform(new GlideCircleTransform(context,2,getResources().getColor(R.color.data))).error(errorImageId).override(BaseApplication.app().width/4, BaseApplication.app().width/4).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Logs.e("resource = "+resource);
                imageView.setImageBitmap(resource);
            }
        });
    }

    private LoadingDialog loading;
    /**
     * Shows a loading dialog that ignores outside touches. It creates a new dialog when close()
     * has dropped the previous one.
     */
    public void show() {
        if(loading==null){
            loading = new LoadingDialog(context);
        }
        loading.show();
        loading.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses the dialog and drops the reference, so a call with no dialog showing does nothing.
     */
    public void close() {
        if(loading!=null) {
            loading.dismiss();
            loading=null;
        }
    }

    /**
     * Callback type that delivers a list of comments.
     */
    public interface XCallBack {
        public void onResponse(List<Comment> list);
    }
}
