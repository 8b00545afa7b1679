/*
 * Runs the current user's upload screen. On creation or a new intent, a pool thread loads pending
 * uploads into workList and the uploaded list into the shared Control.uploadList from the
 * database. If that list is empty it asks the server instead; both paths post message 0, and the
 * main-thread handler then builds the adapter and starts up to maxThread Upload workers. Worker
 * callbacks replace workList, move finished items into receiveList and the database, and refill
 * idle workers. Every database call is keyed by userid when set, otherwise by uniqueid.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.Control;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.adapter.UploadAdapter;
import com.jalmeren.volute.db.DBUtil;
import com.jalmeren.volute.dialog.LoadingDialog;
import com.jalmeren.volute.inter.OnLikedListener;
import com.jalmeren.volute.inter.OnProgressListener;
import com.jalmeren.volute.inter.OnSelectedListener;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.upload.Upload;
import com.jalmeren.volute.util.BusUtils;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.ThreadPool;
import com.jalmeren.volute.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends InterActivity implements OnSelectedListener, OnLikedListener, OnProgressListener {

    private RelativeLayout rl_upload_key;
    private ListView lv_upload;

    private UploadAdapter adapter;
    private LoadingDialog loading;
    /**
     * Pending uploads read from the database; onComplete and onError replace it with the list the
     * worker passes back rather than editing it in place.
     */
    private List<FileInfo> workList = new ArrayList<>();
    /**
     * Items finished during this screen's life, newest first because onComplete inserts at index
     * 0.
     */
    private List<FileInfo> receiveList = new ArrayList<>();
    /**
     * One slot per worker, reallocated by each init call; a slot stays null until
     * assignTaskToUpload fills it, so kill and refreshUploadArray skip null slots.
     */
    private Upload[] uploadArray;

    /**
     * Caps concurrent uploads and bounds every loop over uploadArray.
     */
    private final int maxThread = 2;

    /**
     * Receives results from pool threads on the thread that created the activity; message 0 means
     * loading finished, and message 10 only dismisses the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    close();
                    // The adapter is built only here, once loading ends, over workList,
                    // receiveList and the shared Control.uploadList.
                    adapter = new UploadAdapter(context, workList, receiveList, Control.uploadList);
                    lv_upload.setAdapter(adapter);
                    adapter.setOnSelectedListener(UploadActivity.this);
                    adapter.setOnLikedListener(UploadActivity.this);

                    // Workers start after the adapter exists because their progress and completion
                    // callbacks redraw it.
                    assignTaskToUpload();

                    // Writes the current uploaded list back to the database off the main thread,
                    // which also stores a list that just came from the server.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplication.user.userid != null) {
                                DBUtil.db(context).insertOrReplaceUploadList(BaseApplication.user.userid, Control.uploadList);
                            } else {
                                DBUtil.db(context).insertOrReplaceUploadList(BaseApplication.user.uniqueid, Control.uploadList);
                            }
                            ThreadPool.remve(this);
                        }
                    });
                    break;
                case 10:
                    close();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(2, false);
        setContent(R.layout.activity_upload);
        App.add(this);

        rl_upload_key = (RelativeLayout) findViewById(R.id.rl_upload_key);
        rl_upload_key.setOnClickListener(this);

        lv_upload = (ListView) findViewById(R.id.lv_upload);
        // A spacer row from margin_normal sits above the list items.
        View view = LayoutInflater.from(context).inflate(R.layout.margin_normal, null);
        lv_upload.addHeaderView(view);


        BusUtils.get().setOnLikedListener(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }

    /**
     * Shared by onCreate and onNewIntent; without userid or uniqueid it shows a tip and returns,
     * leaving uploadArray and the adapter unset.
     */
    private void init() {
        tv_title.setText(R.string.user_upload);
        if (BaseApplication.user.userid == null && BaseApplication.user.uniqueid == null) {
            Utils.showTips(this, R.string.login_before_upload_tip);
            return;
        }
        uploadArray = new Upload[maxThread];
        show();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (BaseApplication.user.userid != null) {
                    workList = DBUtil.db(context).queryUploading(BaseApplication.user.userid);
                    Control.uploadList = DBUtil.db(context).queryUploadList(BaseApplication.user.userid);
                } else {
                    workList = DBUtil.db(context).queryUploading(BaseApplication.user.uniqueid);
                    Control.uploadList = DBUtil.db(context).queryUploadList(BaseApplication.user.uniqueid);
                }
                Logs.e("上传：Control.uploadList.isEmpty() " + Control.uploadList.isEmpty());

                // An empty local list triggers a server fetch; both of its callbacks post message
                // 0, so the dialog is closed either way.
                if (Control.uploadList.isEmpty()) {
                    getUploadedList();
                } else {
                    handler.sendEmptyMessage(0);
                }
                ThreadPool.remve(this);
            }
        });
    }

    /**
     * 获取已上传图片信息
     */
    public void getUploadedList() {
        HttpUtils.http().getUploadedList(new HttpUtils.XDataCallBack() {
            @Override
            public void onSuccess(int code, List<FileInfo> list) {
                Logs.e("成功：code = " + code);
                // The server list passes through Control.doProcess, and clear plus addAll keeps
                // the same shared list object rather than swapping it.
                List<FileInfo> array = Control.doProcess(list);
                Logs.e("array.size() = " + array.size());
                Control.uploadList.clear();
                Control.uploadList.addAll(array);
                Logs.e("Control.uploadList = " + Control.uploadList.size());
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(String msg) {
                // On failure the screen continues with whatever Control.uploadList already holds.
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that Utils.isFastClick reports as too quick.
        if (!Utils.isFastClick()) {
            switch (v.getId()) {
                case R.id.rl_upload_key:
                    Intent intent = new Intent(context, PhotoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                    break;
                case R.id.layout_title_left:
                    back();
                    break;
            }
        }
    }

    private void back() {
        // Tells the view listener, if any, with value 1 before this activity finishes.
        if (BusUtils.get().getOnViewListener() != null) {
            BusUtils.get().getOnViewListener().OnView(1);
        }
        App.finish(this);
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onSelected(int activeid, final int position, final FileInfo info) {
        // Type 0 items open the details screen; any other type only shows a tip.
        // assignTaskToUpload also skips type 0.
        if (info.getType() != 0) {
            Utils.showTips(context, R.string.upload_no_upload);
        } else {
            Intent intent = new Intent(context, DetailsActivity.class);
            intent.putExtra("from", "upload");
            intent.putExtra("activeid", activeid);
            intent.putExtra("position", position);
            intent.putExtra("FileInfo", info);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
        }
    }

    @Override
    public void onLiked(int position, FileInfo info) {
        // Items already liked send nothing to the server.
        if (!info.isLiked()) {
            sendLiked(info);
        }
    }

    @Override
    public void onUpdate(String from, int position, FileInfo info) {
        // Only updates tagged "upload" apply here; the change is applied to the row and then
        // written to the database on the calling thread.
        if (from.equals("upload")) {
            adapter.setItem(position, info);

            if (BaseApplication.user.userid != null) {
                DBUtil.db(context).updateUploadList(BaseApplication.user.userid, info);
            } else {
                DBUtil.db(context).updateUploadList(BaseApplication.user.uniqueid, info);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // Each progress report redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete(List<FileInfo> list, FileInfo info) {
        workList = list;
        receiveList.add(0, info);

        // Idle workers are given their next item before the redraw, so the list shows the new
        // assignments.
        refreshUploadArray();
        adapter.notifyDataSetChanged();

        if (BusUtils.get().getOnDataListener() != null) {
            BusUtils.get().getOnDataListener().OnData(info);
        }

        if (BaseApplication.user.userid != null) {
            // The pending row for this path is removed and the item is re-inserted into the
            // uploaded list, stamped with the current time as its date.
            DBUtil.db(context).deleteUpload(BaseApplication.user.userid, info.getPath());
            info.setDate(System.currentTimeMillis());
            DBUtil.db(context).insertUploadList(BaseApplication.user.userid, info);
        } else {
            DBUtil.db(context).deleteUpload(BaseApplication.user.uniqueid, info.getPath());
            info.setDate(System.currentTimeMillis());
            DBUtil.db(context).insertUploadList(BaseApplication.user.uniqueid, info);
        }
    }

    @Override
    public void onError(List<FileInfo> list, final FileInfo info) {
        workList = list;
        adapter.notifyDataSetChanged();


        // The failed item's pending row is deleted off the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (BaseApplication.user.userid != null) {
                    DBUtil.db(context).deleteUpload(BaseApplication.user.userid, info.getPath());
                } else {
                    DBUtil.db(context).deleteUpload(BaseApplication.user.uniqueid, info.getPath());
                }
                ThreadPool.remve(this);
            }
        });
    }

    /**
     * 给上传分配任务
     */
    public void assignTaskToUpload() {
        // Runs over the first min(maxThread, size) items: with five pending items and maxThread 2,
        // only indices 0 and 1 are checked. A type 0 item leaves its slot null.
        for (int i = 0; i < maxThread && i < workList.size(); i++) {
            if (workList.isEmpty()) {
                break;
            }
            if (workList.get(i).getType() == 0) {
                continue;
            }
            uploadArray[i] = new Upload(context);
            // The worker's slot number equals the list index it is given.
            uploadArray[i].assignTask(workList, i, this);
        }
    }

    /**
     * 销毁
     */
    public void kill() {
        for (Upload up : uploadArray) {
            if (up != null) {
                up.kill();
            }
        }
    }

    /**
     * 刷新上传
     */
    public void refreshUploadArray() {
        // Only existing, idle workers get new work; a slot left null at startup is never filled
        // here.
        for (int u = 0; u < maxThread; u++) {
            if (uploadArray[u] == null || !uploadArray[u].isIdle()) {
                continue;
            }

            // Example: with workList types [0, 1, 1], getIndex returns 1, so an idle worker is
            // assigned index 1.
            int index = getIndex(workList);
            if (workList.isEmpty() || index <= -1) {
                // With no type 1 item left, the idle worker is killed rather than kept.
                uploadArray[u].kill();
                continue;
            }
            uploadArray[u].assignTask(workList, index, this);
        }
    }

    /**
     * 获取列表中第一个待上传图片的索引，没有则返回-1
     */
    private int getIndex(List<FileInfo> list) {
        // Callers pass workList, so the emptiness check and the scan look at the same list; the
        // result is the first index whose type is 1.
        if (!workList.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                FileInfo file = list.get(i);
                if (file.getType() == 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 点赞
     */
    public void sendLiked(final FileInfo info) {
        HttpUtils.http().sendLiked(info.getImgId(), new HttpUtils.XCallBack() {
            @Override
            public void onResponse(String result) {
                // The reply is parsed to a map, and error_code 0 counts as success.
                Integer error_code = (Integer) JsonUtil.toMap_msg(result).get("error_code");
                if (error_code == 0) {
                    Logs.e("点赞成功");
                    Utils.showTips(context, R.string.like_success);
                    // The like count is raised locally by one, for example 7 to 8, without reading
                    // a count from the server.
                    int number = info.getLikes();
                    info.setIsLiked(true);
                    info.setLikes(number + 1);
                    adapter.notifyDataSetChanged();

                    if (BusUtils.get().getOnHomeListener() != null) {
                        // The home listener gets position 0 and the "upload" tag, which its
                        // onUpdate handler matches on.
                        BusUtils.get().getOnHomeListener().onUpdate("upload", 0, info);
                    }
                    if (BaseApplication.user.userid != null) {
                        DBUtil.db(context).updateUploadList(BaseApplication.user.userid, info);
                    } else {
                        DBUtil.db(context).updateUploadList(BaseApplication.user.uniqueid, info);
                    }
                } else {
                    Utils.showTips(context, getString(R.string.like_fail));
                }
            }

            @Override
            public void onError(String msg) {
                Utils.showTips(context, getString(R.string.like_fail));
            }
        });
    }

    /**
     * 显示加载对话框
     */
    public void show() {
        // Reuses the dialog if one exists; close sets the field to null, so the next show builds a
        // new one.
        if (loading == null) {
            loading = new LoadingDialog(context);
        }
        loading.show();
        loading.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭加载对话框
     */
    public void close() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

}
