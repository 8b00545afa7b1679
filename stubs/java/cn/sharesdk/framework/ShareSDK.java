// Stand-in for ShareSDK, the share and sign-in service (not rebuilt here): it hands out stand-in
// platforms by name.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
