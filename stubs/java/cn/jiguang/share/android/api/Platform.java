package cn.jiguang.share.android.api;

/** Stand-in for JShare's share target (sharing is not rebuilt). */
public class Platform {

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
