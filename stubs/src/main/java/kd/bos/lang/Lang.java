// Stand-in for the host's Lang: the three languages, get() is the current request's (zh_CN without a request).
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        RequestContext ctx = RequestContext.get();
        return ctx == null || ctx.getLang() == null ? zh_CN : ctx.getLang();
    }
}
