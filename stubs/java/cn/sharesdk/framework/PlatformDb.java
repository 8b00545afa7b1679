// Stand-in for ShareSDK's authorised-user record: an account made from the platform's name.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String name;

    PlatformDb(String name) {
        this.name = name;
    }

    public String getUserId() {
        return name + "-user";
    }

    public String getUserName() {
        return name + " user";
    }

    public String getUserIcon() {
        return "";
    }
}
