// Stand-in for the host platform's (kd.bos) languages, as the request context names them.
package kd.bos.lang;

public final class Lang {
    public static final String zh_CN = "zh_CN";
    public static final String zh_TW = "zh_TW";

    private Lang() {
    }
}
