/*
 * Offers two helpers for reporting errors: one renders a filtered stack trace, and the other shows
 * a form error notification at most once per message within one request trace.
 */
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;

public class NcErrorUtil {

    private NcErrorUtil() {
        throw new IllegalStateException("NcErrorUtil class");
    }

    public static String getStackTrace(Exception e) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Only frames whose class name starts with "kd.bos" are kept, each ending in CRLF. The
        // exception message and its causes are not included, and no matching frames gives "".
        for (StackTraceElement stackTraceElement : stackTrace) {
            //只保存平台代码的内部跟踪细节
            if (stackTraceElement.getClassName().startsWith("kd.bos")) {
                sb.append(stackTraceElement).append("\r\n");          //追加打印内容
            }
        }
        return sb.toString();
    }

    public static void showErrorNotificationDuplicatePerTrace(IFormView view, String msg) {
        if (msgCheckExistAndCache(view, msg))
            return;
        view.showErrorNotification(msg);
    }

    private static boolean msgCheckExistAndCache(IFormView view, String msg) {
        // The key combines tenant, account and trace id, so the same message can show again under
        // a new trace. The list is stored in the view's page cache as JSON.
        String cacheKey = String.format("%s_%s_%s", RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), RequestContext.get().getTraceId());
        String sMsgs = view.getPageCache().get(cacheKey);
        if (StringUtils.isNotBlank(sMsgs)) {
            List<String> msgs = (List<String>) SerializationUtils.fromJsonString(sMsgs, List.class);
            if (msgs.contains(msg))
                return true;
            else {
                // An unseen message is appended and the list is written back before returning
                // false, so the caller shows it this time only.
                msgs.add(msg);
                view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(msgs));
            }
        } else {
            List<String> msgs = new ArrayList<>(1);
            msgs.add(msg);
            view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(msgs));
        }
        return false;
    }
}
