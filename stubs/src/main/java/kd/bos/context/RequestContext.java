// Stand-in for the host's RequestContext: the current request (user, account, tenant, trace, language) that the host sets at login.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static volatile RequestContext current;

    private final long currUserId;
    private final String accountId;
    private final String tenantId;
    private final String traceId;
    private final Lang lang;

    private RequestContext(long currUserId, String accountId, String tenantId, String traceId, Lang lang) {
        this.currUserId = currUserId;
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.traceId = traceId;
        this.lang = lang;
    }

    /**
     * The host's login: makes this the current request.
     */
    public static RequestContext create(long userId, String accountId, String tenantId, String traceId, Lang lang) {
        current = new RequestContext(userId, accountId, tenantId, traceId, lang);
        return current;
    }

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public Lang getLang() {
        return lang;
    }
}
