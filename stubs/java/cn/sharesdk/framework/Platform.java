// Stand-in for a ShareSDK platform (not rebuilt here): no WeChat client is on this machine; other
// platforms authorise at once and report every share to their listener as done.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;
    private static final int SHARE = 9;

    private final String name;
    private boolean authorized;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public boolean isClientValid() {
        return !name.startsWith("Wechat");
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    /**
     * Ignores the flag; ShareSDK uses it to turn client single sign-on on or off.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        authorized = true;
        if (listener != null)
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
    }

    public void share(ShareParams params) {
        if (listener != null)
            listener.onComplete(this, SHARE, new HashMap<String, Object>());
    }

    public PlatformDb getDb() {
        return new PlatformDb(name);
    }

    public static class ShareParams {
        private String imagePath, url, titleUrl;

        /**
         * Type, title and text are dropped here, while ShareSDK keeps them in the share
         * parameters.
         */
        public void setShareType(int type) {
        }

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }
    }
}
