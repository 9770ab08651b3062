// Stand-in for the host platform's (kd.bos) request context: the language of the current request.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private String lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
