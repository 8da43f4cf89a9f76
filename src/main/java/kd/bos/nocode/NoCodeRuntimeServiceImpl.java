/*
 * Answers the no-code bill question by reading one flag from the form's runtime metadata map.
 */
package kd.bos.nocode;

import kd.bos.nocode.constant.CommonConstants;
import kd.bos.nocode.utils.NcRuntimeMetaUtil;

/**
 * 按表单的无代码运行时元数据判断是否无代码单据
 */
public class NoCodeRuntimeServiceImpl implements NoCodeRuntimeService {

    @Override
    public boolean isNoCodeBill(String entityNumber) {
        Object isNoCodeBill = NcRuntimeMetaUtil.getRuntimeMeta(entityNumber).get(CommonConstants.NOCODE_RUNTIME_META_KEY_ISNOCODEBILL);
        // A missing flag gives false. Any other value goes through toString and parseBoolean, so
        // Boolean true or the text "TRUE" counts, while "yes" or "1" does not.
        return isNoCodeBill != null && Boolean.parseBoolean(isNoCodeBill.toString());
    }
}
