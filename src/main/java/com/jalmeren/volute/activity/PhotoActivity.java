/*
 * Shows the panorama files found by FileUtil in a grid, lets the user tick photos, and queues the
 * ticked ones for upload. init loads the list on a ThreadPool worker and sends message 0 to the
 * main-thread handler, which builds or refreshes the PhotoAdapter; item clicks flip each
 * FileInfo's checked flag and keep count in step with it. The right title button works only while
 * count is above zero. It copies the checked items on a worker, converts them with
 * Control.doConverter and stores them for the signed-in user, then message 1 opens UploadActivity
 * and closes this screen.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.Control;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.adapter.PhotoAdapter;
import com.jalmeren.volute.db.DBUtil;
import com.jalmeren.volute.dialog.LoadingDialog;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.FileUtil;
import com.jalmeren.volute.util.ThreadPool;
import com.jalmeren.volute.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择上传照片界面
 */
public class PhotoActivity extends InterActivity {

    private TextView tv_number;
    private GridView gv_file;
    private PhotoAdapter adapter;
    /**
     * Stays null until the first background load assigns it; the grid, click handler and upload
     * loop all read this same list.
     */
    private List<FileInfo> array = null;
    /**
     * Number of items whose checked flag is set; it drives the title text and whether the right
     * button responds.
     */
    private int count = 0;

    /**
     * Created lazily in show and dropped in close, so a show after a close builds a fresh dialog.
     */
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(4, false);
        setContent(R.layout.activity_photo);
        App.add(this);

        tv_number = (TextView) findViewById(R.id.tv_number);
        gv_file = (GridView) findViewById(R.id.gv_file);

        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance that gets a new intent resets the count and reloads the files instead
        // of keeping the old selection.
        init();
    }

    private void init() {
        // The title shows zero selected and the button stays disabled until the user ticks
        // something after the reload.
        count = 0;
        tv_title.setText(R.string.photo);
        tv_title_right.setText(String.format(getString(R.string.complete), count));
        setRightClickable(count);
        tv_number.setText(String.format(context.getString(R.string.photo_number), 0));
        show();
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; the list is only handed to views through the handler
                // below.
                array = FileUtil.getInstance(context).getPanoramaAll();
                // Message 0 moves the result back to the main thread, where the grid may be
                // touched.
                handler.sendEmptyMessage(0);
                ThreadPool.remve(this);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    close();
                    // After the first load the adapter is only notified, so the click listener is
                    // registered once.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new PhotoAdapter(context, array);
                        gv_file.setAdapter(adapter);
                        gv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The grid position indexes this list directly.
                                FileInfo info = array.get(position);
                                if (info.isChecked()) {
                                    count--;
                                    info.setChecked(false);
                                } else {
                                    count++;
                                    info.setChecked(true);
                                }
                                adapter.notifyDataSetChanged(gv_file, position);
                                tv_title_right.setText(String.format(getString(R.string.complete), count));
                                setRightClickable(count);
                            }
                        });
                    }
                    // Shows the total number of files, not the number ticked; for 12 files the
                    // photo_number text is formatted with 12.
                    tv_number.setText(String.format(context.getString(R.string.photo_number), array.size()));
                    break;
                case 1:
                    close();
                    Intent intent = new Intent(context, UploadActivity.class);
                    // CLEAR_TOP reuses an UploadActivity already on the stack and drops the
                    // screens above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                    // Finishes this screen once the upload screen has been started.
                    back();
                    break;
            }
        }
    };


    /**
     * A count of zero makes the button unclickable and gives it the data colour; any other count
     * enables it with the label colour.
     */
    private void setRightClickable(int count) {
        if (count == 0) {
            layout_title_right.setClickable(false);
            tv_title_right.setTextColor(getResources().getColor(R.color.data));
        } else {
            layout_title_right.setClickable(true);
            tv_title_right.setTextColor(getResources().getColor(R.color.label));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one, as judged by Utils.isFastClick, are
        // ignored.
        if (!Utils.isFastClick()) {
            switch (v.getId()) {
                case R.id.layout_title_left:
                    back();
                    break;
                case R.id.layout_title_right:
                    // A user counts as signed in when either userid or uniqueid is set; otherwise
                    // the login screen opens and nothing is queued.
                    if (BaseApplication.user.userid != null || BaseApplication.user.uniqueid != null) {
                        show();
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<FileInfo> list = new ArrayList<FileInfo>();
                                for (FileInfo info : array) {
                                    // Works on clones so that setting type 1 and progress 0
                                    // changes the copies rather than the entries the grid shows.
                                    FileInfo in = (FileInfo) info.clone();
                                    in.setType(1);
                                    in.setProgress(0);
                                    if (in.isChecked()) {
                                        list.add(in);
                                    }
                                }
                                // 转换数据
                                List<FileInfo> files = Control.doConverter(list);
                                // 插入数据
                                if (BaseApplication.user.userid != null) {
                                    // userid takes priority; uniqueid is the key only when userid
                                    // is null.
                                    DBUtil.db(context).insertOrReplaceUpload(BaseApplication.user.userid, files);
                                } else {
                                    DBUtil.db(context).insertOrReplaceUpload(BaseApplication.user.uniqueid, files);
                                }
                                handler.sendEmptyMessage(1);
                                ThreadPool.remve(this);
                            }
                        });
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                    }
                    break;
            }
        }
    }

    private void back() {
        App.finish(this);
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void show() {
        if (loading == null) {
            loading = new LoadingDialog(context);
        }
        loading.show();
        // Keeps the dialog open when the user taps outside it.
        loading.setCanceledOnTouchOutside(false);
    }

    public void close() {
        if (loading != null) {
            loading.dismiss();
            // Cleared so the next show creates a new dialog.
            loading = null;
        }
    }


}
