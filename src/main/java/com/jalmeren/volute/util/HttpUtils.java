/*
 * Sends the app's HTTP requests to one server root through the xUtils x.http() client, covering
 * sign-up, login, password reset, image feeds, likes, views, feedback, file uploads and comments.
 * Each endpoint method fills a String map and passes it to get, post, upload or upLoad. Those
 * methods turn the map into RequestParams built by getRequestParams from the root plus a relative
 * path. List endpoints wrap the raw-string XCallBack, parse the JSON as a ThreadPool task and
 * report the error_code outcome to a typed callback. Many methods read BaseApplication.user, so a
 * user must be set before they are called; get the shared object through http().
 */
package com.jalmeren.volute.util;

import android.support.annotation.NonNull;

import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.model.Comment;
import com.jalmeren.volute.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Stateless apart from the lazily created singleton, so one instance serves every caller; the only
 * per-request state lives in the local maps and RequestParams.
 */
public class HttpUtils {
    /**
     * Created on the first call to http() and never replaced afterwards.
     */
    private static HttpUtils instance;

    private String testUrlRoot = "http://192.168.1.11/";
    private String releaseUrlRoot = "http://service.example/";
    /**
     * Read from the "volute.server" system property, falling back to releaseUrlRoot; this works
     * only because releaseUrlRoot is declared above and so is already set when this initializer
     * runs.
     */
    private final String http= System.getProperty("volute.server", releaseUrlRoot);

    private HttpUtils() {
    }

    /**
     * Double-checked creation: the class lock is taken only while instance is still null, and the
     * inner check stops two racing first callers from each building an object.
     */
    public static HttpUtils http() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }

        return instance;
    }

    /**
     * 注册第一步
     * 检查注册用户名合法性和是否存在
     *
     * @param phone
     * @param mCallBack
     */
    public void checkPhone(String phone, XCallBack mCallBack) {
        // A relative path; getRequestParams prefixes the root, so the request goes to root +
        // "api/check".
        String url = "api/check";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        post(url, map, mCallBack);
    }

    /**
     * 注册第二步
     * 获取验证码
     *
     * @param phone
     * @param mCallBack
     */
    public void getCode(String phone, XCallBack mCallBack) {
        String url = "api/send";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        post(url, map, mCallBack);
    }

    /**
     * 注册第三步
     * 提交注册
     *
     * @param phone
     * @param password
     * @param code
     * @param mCallBack
     */
    public void register(String phone, String password, String code, XCallBack mCallBack) {
        String url = "api/reg";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        // The password is sent as its MD5 hash, never as plain text; login and forget hash it the
        // same way, so one password yields one matching value on all three endpoints.
        map.put("password", MD5.md5(password));
        map.put("code", code);
        post(url, map, mCallBack);
    }

    /**
     * 登录
     *
     * @param phone
     * @param password
     * @param mCallBack
     */
    public void login(String phone, String password, XCallBack mCallBack) {
        String url = "api/login";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        map.put("password", MD5.md5(password));
        post(url, map, mCallBack);
    }

    /**
     * 第三方登录注册
     *
     * @param userid 用户唯一标识
     * @param userName 昵称
     * @param userIconUrl 头像
     * @param way  第三方登录方式
     * @param mCallBack
     */
    public void third(String userid, String userName, String userIconUrl, String way, XCallBack mCallBack) {
        // Parameter names differ from the server keys: userid is sent as "uniqueid", userName as
        // "thirdname" and userIconUrl as "imgurl".
        String url = "api/third";
        Map<String, String> map = new HashMap<>();
        map.put("uniqueid", userid);
        map.put("imgurl", userIconUrl);
        map.put("thirdname", userName);
        map.put("way", way);
        post(url, map, mCallBack);
    }

    /**
     * 验证token
     *
     * @param mCallBack
     */
    public void checkToken(XCallBack mCallBack) {
        String url = "api/token";
        Map<String, String> map = new HashMap<>();
        String id = "";
        // Picks the identity to sign. A third-party user, whose way is non-null and not "0", uses
        // uniqueid; a null way or "0" falls back to userid. For example, way "2" takes uniqueid.
        if(BaseApplication.user.way!=null&&!BaseApplication.user.way.equals("0")){
            id = BaseApplication.user.uniqueid;
        }else {
            id = BaseApplication.user.userid;
        }
        // The token is the MD5 of the chosen id followed by a fixed suffix, so the server must
        // build it the same way to match.
        map.put("token", MD5.md5(id + "kxhy"));
        post(url, map, mCallBack);
    }

    /**
     * 提交用户名
     *
     * @param nickname
     * @param mCallBack
     */
    public void sendName(String nickname, XCallBack mCallBack) {
        String url = "api/name";
        Map<String, String> map = new HashMap<>();
        // way is read without a null check here, so BaseApplication.user and its way must both be
        // set before this call.
        if (BaseApplication.user.way.equals("0")) {
            map.put("userid", BaseApplication.user.userid);
        } else {
            map.put("uniqueid", BaseApplication.user.uniqueid);
        }
        map.put("nickname", nickname);
        post(url, map, mCallBack);
    }

    /**
     * 重置密码框1 验证用户名是否存在
     * @param phone
     * @param mCallBack
     */
    public void checkPhoneR(String phone, XCallBack mCallBack) {
        // Uses the reset-flow endpoint "api/rcheck" rather than the sign-up "api/check", although
        // the body it sends is the same.
        String url = "api/rcheck";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        post(url, map, mCallBack);
    }

    /**
     * 重置密码框1 获取验证码
     * @param phone
     * @param mCallBack
     */
    public void getForgetCode(String phone, XCallBack mCallBack) {
        String url = "api/sendforget";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        post(url, map, mCallBack);
    }

    /**
     * 重置密码框1 校验验证码是否正确
     *
     * @param phone
     * @param code
     * @param mCallBack
     */
    public void checkCodeR(String phone, String code, XCallBack mCallBack) {
        String url = "api/checkcode";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        map.put("code", code);
        post(url, map, mCallBack);
    }

    /**
     * 重置密码框1 重置密码
     * @param phone
     * @param password
     * @param mCallBack
     */
    public void forget(String phone, String password, XCallBack mCallBack) {
        String url = "api/forget";
        Map<String, String> map = new HashMap<>();
        map.put("userid", phone);
        map.put("password", MD5.md5(password));
        post(url, map, mCallBack);
    }

    /**
     * 获取广场图片
     *
     */
    public void getWorldList(int page, XDataCallBack mCallBack) {
        // The page number goes into the path's query string, while the map stays empty, so get
        // adds no further query parameters; page 2 gives "api/world?p=2".
        String url = "api/world?p=" + String.valueOf(page);
        Map<String, String> map = new HashMap<>();
        get(url, map, new XCallBack() {
            @Override
            public void onResponse(final String result) {
                // Parsing runs as a ThreadPool task rather than inside the xUtils callback, so
                // mCallBack is invoked from that task and not from the request callback.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = JsonUtil.toMap_msg(result);
                        Integer error_code = (Integer) map.get("error_code");
                        List<FileInfo> list = null;
                        // error_code 0 means data present and parsed into FileInfo items; 1 means
                        // no data, reported as success with an empty list; any other code goes to
                        // onError with the server's msg.
                        if (error_code == 0) {
                            Logs.e("data = " + map.get("data"));
                            list = JsonUtil.toMap_world((String) map.get("data"));
                            mCallBack.onSuccess(error_code, list);
                        } else if (error_code == 1) {//无数据
                            Logs.e("没有数据：" + map.get("msg"));
                            list = new ArrayList<FileInfo>();
                            mCallBack.onSuccess(error_code, list);
                        } else {
                            Logs.e("请求失败：" + map.get("msg"));
                            mCallBack.onError((String) map.get("msg"));
                        }

                        // The task removes itself from the pool once one of the three branches has
                        // finished.
                        ThreadPool.remve(this);
                    }
                });

            }

            @Override
            public void onError(String msg) {
                mCallBack.onError(msg);
            }
        });
    }

    /**
     * 获取热播图片
     *
     */
    public void getHotplayList(int page, XDataCallBack mCallBack) {
        // Same flow as getWorldList against "api/hot", with the same toMap_world parser and the
        // same error_code handling.
        String url = "api/hot?p=" + String.valueOf(page);
        Map<String, String> map = new HashMap<>();
        get(url, map, new XCallBack() {
            @Override
            public void onResponse(final String result) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = JsonUtil.toMap_msg(result);
                        Integer error_code = (Integer) map.get("error_code");
                        List<FileInfo> list = null;
                        if (error_code == 0) {
                            Logs.e("data = " + map.get("data"));
                            list = JsonUtil.toMap_world((String) map.get("data"));
                            mCallBack.onSuccess(error_code, list);
                        } else if (error_code ==1) {
                            Logs.e("没有数据：" + map.get("msg"));
                            list = new ArrayList<FileInfo>();
                            mCallBack.onSuccess(error_code, list);
                        } else {
                            Logs.e("请求失败：" + map.get("msg"));
                            mCallBack.onError((String) map.get("msg"));
                        }
                        ThreadPool.remve(this);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                mCallBack.onError(msg);
            }
        });
    }

    /**
     * 点赞
     *
     * @param imgid
     * @param mCallBack
     */
    public void sendLiked(String imgid, XCallBack mCallBack) {
        String url = "api/like";
        Map<String, String> map = new HashMap<>();
        // With no user or no way, uid is left out and only imageid is posted; otherwise way "0"
        // sends userid and any other way sends uniqueid.
        if (BaseApplication.user != null && BaseApplication.user.way != null) {
            if (BaseApplication.user.way.equals("0")) {
                map.put("uid", BaseApplication.user.userid);
            } else {
                map.put("uid", BaseApplication.user.uniqueid);
            }
        }
        map.put("imageid", imgid);
        post(url, map, mCallBack);
    }

    /**
     * 浏览次数
     *
     * @param imgid
     * @param mCallBack
     */
    public void sendBrowse(String imgid, XCallBack mCallBack) {
        // Same uid rule as sendLiked, posted to the view-count endpoint.
        String url = "api/pv";
        Map<String, String> map = new HashMap<>();
        if (BaseApplication.user != null && BaseApplication.user.way != null) {
            if (BaseApplication.user.way.equals("0")) {
                map.put("uid", BaseApplication.user.userid);
            } else {
                map.put("uid", BaseApplication.user.uniqueid);
            }
        }
        map.put("imageid", imgid);
        post(url, map, mCallBack);
    }

    /**
     * 意见反馈
     *
     * @param advice    反馈内容
     * @param contact   联系方式
     * @param mCallBack
     */
    public void Feedback(String advice, String contact, XCallBack mCallBack) {
        // Feedback sends only the text and the contact, with no user identity attached.
        String url = "api/ques";
        Map<String, String> map = new HashMap<>();
        map.put("question", advice);
        map.put("tel", contact);
        post(url, map, mCallBack);
    }

    /**
     * 获取个人已上传列表
     *
     * @param mCallBack
     */
    public void getUploadedList(XDataCallBack mCallBack) {
        String url = "api/my";
        Map<String, String> map = new HashMap<>();
        // Unlike the feed lists, this one is a POST carrying uid, and the data is parsed by
        // toMap_my instead of toMap_world.
        if (BaseApplication.user.way.equals("0")) {
            map.put("uid", BaseApplication.user.userid);
        } else {
            map.put("uid", BaseApplication.user.uniqueid);
        }
        post(url, map, new XCallBack() {
            @Override
            public void onResponse(final String result) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = JsonUtil.toMap_msg(result);
                        Integer error_code = (Integer) map.get("error_code");
                        Logs.e("error_code = " + error_code);
                        List<FileInfo> list = null;
                        // Same three-way error_code split as the feed lists, with the error_code
                        // logged first.
                        if (error_code == 0) {//获取到数据
                            list = JsonUtil.toMap_my((String) map.get("data"));
                            mCallBack.onSuccess(error_code, list);
                        } else if (error_code == 1) {//无数据
                            Logs.e("没有数据：" + map.get("msg"));
                            list = new ArrayList<FileInfo>();
                            mCallBack.onSuccess(error_code, list);
                        } else {
                            Logs.e("获取数据失败：" + map.get("msg"));
                            mCallBack.onError((String) map.get("msg"));
                        }
                        ThreadPool.remve(this);
                    }
                });

            }

            @Override
            public void onError(String msg) {
                mCallBack.onError(msg);
            }
        });
    }

    /**
     * 上传文件
     *
     * @param mCallBack
     */
    public void upLoadFile(FileInfo file, ProgressCallBack mCallBack) {
        String url = "api/img";
        // The file is checked before any user lookup, so a missing path ends in onError("file not
        // find") with no request sent.
        File imgFile = new File(file.getPath());
        if (!imgFile.exists() || !imgFile.isFile()) {
            mCallBack.onError("file not find");
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (BaseApplication.user.way.equals("0")) {
            map.put("uid", BaseApplication.user.userid);
        } else {
            map.put("uid", BaseApplication.user.uniqueid);
        }
        upLoad(url, map, imgFile, mCallBack);
    }

    /**
     * 上传文件并回调上传进度
     */
    public void upLoad(String url, Map<String, String> maps, File img, final ProgressCallBack mCallBack) {
        // The variant that reports upload progress through ProgressCallBack; upLoadHeader uses
        // upload instead, which has no progress reporting.
        RequestParams params = getRequestParams(url);
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        // A missing or non-regular file stops here with onError and no request; the file travels
        // as the "img" body part.
        if (img.exists() && img.isFile()) {
            params.addBodyParameter("img", img);
        } else {
            mCallBack.onError("file not find");
            return;
        }
        // Multipart encoding is what lets the File part be sent next to the text fields in one
        // body.
        params.setMultipart(true);
        params.setCancelFast(true);
        x.http().post(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Logs.e("onSuccess：" + result);
                mCallBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logs.e("onError：" + ex.getMessage());
                mCallBack.onError(ex.getMessage());
            }

            // Cancellation is only logged, so mCallBack receives neither onSuccess nor onError in
            // that case.
            @Override
            public void onCancelled(CancelledException cex) {
                Logs.e("onCancelled：" + cex.getMessage());
            }

            @Override
            public void onFinished() {
                Logs.e("onFinished：");
            }

            @Override
            public void onWaiting() {
                Logs.e("onWaiting：");
            }

            @Override
            public void onStarted() {
                Logs.e("onStarted：");
            }

            @Override
            public void onLoading(long length, long pro, boolean isUploading) {
                // Multiplying before dividing keeps the percentage in whole steps: 512 of 2048
                // bytes gives 51200 / 2048 = 25. Dividing first would give 0 for every partial
                // upload.
                int progress = (int)((pro*100)/length);
                mCallBack.onLoading(progress);
            }
        });
    }

    //修改用户头像
    public void upLoadHeader(String path,  XCallBack mCallBack) {
        // Posts to "api/head" through upload, so the caller gets the raw response string and no
        // progress.
        String url = "api/head";
        File imgFile = new File(path);
        if (!imgFile.exists() || !imgFile.isFile()) {
            mCallBack.onError("file not find");
            return;
        }

        Map<String, String> map = new HashMap<>();
        if (BaseApplication.user.way.equals("0")) {
            map.put("uid", BaseApplication.user.userid);
        } else {
            map.put("uid", BaseApplication.user.uniqueid);
        }
        upload(url, map, imgFile, mCallBack);
    }



    /**
     * 获取评论列表
     *
     * @param imgid
     * @param mCallBack
     */
    public void getCommentList(String imgid, int page, XDataCallBack1 mCallBack) {
        // The page goes in the query string, while imgid is sent in the POST body.
        String url = "api/commentlist?p=" + String.valueOf(page);
        Map<String, String> map = new HashMap<>();
        map.put("imgid", imgid);
        post(url, map, new XCallBack() {
            @Override
            public void onResponse(final String result) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = JsonUtil.toMap_msg(result);
                        Integer error_code = (Integer) map.get("error_code");
                        List<Comment> list = null;
                        if (error_code == 0) {
                            // Comments go through toMap_commentlist and an XDataCallBack1, with
                            // the same 0 / 1 / other error_code rules as the image lists.
                            list = JsonUtil.toMap_commentlist((String) map.get("data"));
                            mCallBack.onSuccess(error_code, list);
                        } else if (error_code == 1) {//无数据
                            Logs.e("没有数据：" + map.get("msg"));
                            list = new ArrayList<Comment>();
                            mCallBack.onSuccess(error_code, list);
                        } else {
                            Logs.e("获取数据失败：" + map.get("msg"));
                            mCallBack.onError((String) map.get("msg"));
                        }
                        ThreadPool.remve(this);
                    }
                });

            }

            @Override
            public void onError(String msg) {
                mCallBack.onError(msg);
            }
        });
    }

    /**
     * 发表评论
     *
     * @param imgid
     * @param content
     * @param mCallBack
     */
    public void comment(String imgid, String content, XCallBack mCallBack) {
        String url = "api/comment";
        Map<String, String> map = new HashMap<>();
        // Logs the identity mode and the payload before the uid is chosen; way must be non-null
        // for the check below.
        Logs.e("BaseApplication.user.way = " + BaseApplication.user.way+", imgid = "+imgid+", content = "+content);
        if (BaseApplication.user.way.equals("0")) {
            map.put("uid", BaseApplication.user.userid);
        } else {
            map.put("uid", BaseApplication.user.uniqueid);
        }
        map.put("imgid", imgid);
        map.put("content", content);
        post(url, map, mCallBack);
    }

    /**
     * 发送GET请求
     *
     * @param url      请求地址
     * @param maps     参数
     * @param callback 请求返回数据回调
     */
    public void get(final String url, Map<String, String> maps, final XCallBack callback) {
        // Every map entry becomes a query-string parameter on top of any query already written
        // into url.
        RequestParams params = getRequestParams(url);
        params.setMethod(HttpMethod.GET);
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        Logs.e("params = " + params.getQueryStringParams());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Logs.e(url + " result: " + result);
                callback.onResponse(result);
            }

            // The exception's message, which may be null, is all that reaches the caller.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logs.e(url + " 错误：" + ex.getMessage());
                callback.onError(ex.getMessage());
            }

            // Cancellation is only logged; callback is not told, so a caller waiting on onResponse
            // or onError gets neither.
            @Override
            public void onCancelled(CancelledException cex) {
                Logs.e("onCancelled：");
            }

            @Override
            public void onFinished() {
                Logs.e("onFinished：");
            }
        });
    }

    /**
     * 发送POST请求
     *
     * @param url      请求地址
     * @param maps     参数
     * @param callback 请求返回数据回调
     */
    public void post(final String url, Map<String, String> maps, final XCallBack callback) {
        // Map entries go into the request body rather than the URL.
        RequestParams params = getRequestParams(url);
        params.setMethod(HttpMethod.POST);
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        Logs.e("params = " + params.getBodyParams());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Logs.e(url + " result: " + result);
                callback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logs.e(url + " 错误：" + ex.getMessage());
                callback.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Logs.e("onCancelled：");
            }

            @Override
            public void onFinished() {
                Logs.e("onFinished：");
            }
        });
    }

    /**
     * 发送POST请求  上传文件
     *
     * @param url
     * @param maps
     * @param img
     * @param callback 请求返回数据回调
     */
    public void upload(final String url, Map<String, String> maps, File img, final XCallBack callback) {
        RequestParams params = getRequestParams(url);
        params.setMethod(HttpMethod.POST);
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        // Unlike upLoad, a missing file does not stop the request: it is still posted, just
        // without the "img" part.
        if (img.exists() && img.isFile()) {
            params.addBodyParameter("img", img);
        }
        params.setMultipart(true);
        params.setCancelFast(true);
        // Logs the file parameters, the part that differs from a plain post.
        Logs.e("params = " + params.getFileParams());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logs.e(url + " result: " + result);
                callback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logs.e(url + " 错误：" + ex.getMessage());
                callback.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Logs.e("onCancelled：");
            }

            @Override
            public void onFinished() {
                Logs.e("onFinished：");
            }

        });
    }

    @NonNull
    private RequestParams getRequestParams(String url) {
        // The root and path are joined with no separator added, so paths written as "api/..." rely
        // on the root ending in "/", as the default does.
        LogUtil.e("get url:" + http + url);
        final RequestParams params = new RequestParams(http + url);
        // 20000 ms, that is a 20 second connection timeout, is applied to every request these
        // methods send.
        params.setConnectTimeout(20000);
        return params;
    }


    /**
     * The low-level result: onResponse gets the raw body string, and onError gets a message from
     * either the network layer or the caller-side file check.
     */
    public interface XCallBack {
        void onResponse(String result);

        void onError(String msg);
    }

    /**
     * Used by the image-list calls: errorCode 0 comes with parsed items, 1 with an empty list, and
     * any other code arrives as onError.
     */
    public interface XDataCallBack {
        void onSuccess(int errorCode, List<FileInfo> list);

        void onError(String msg);
    }


    /**
     * onLoading receives a whole-number percentage computed from bytes sent out of the total
     * length.
     */
    public interface ProgressCallBack {
        void onSuccess(String result);

        void onError(String msg);

        void onLoading(int progress);
    }

    /**
     * Same contract as XDataCallBack, but the list holds Comment items from the comment list
     * endpoint.
     */
    public interface XDataCallBack1 {
        void onSuccess(int errorCode, List<Comment> list);

        void onError(String msg);
    }
}
