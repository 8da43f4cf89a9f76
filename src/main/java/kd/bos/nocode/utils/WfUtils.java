/*
 * String helpers for workflow variable expressions of the ${model.…} and ${proc.…} forms. They
 * append id suffixes, test whether a string holds such a variable, quote values and find where an
 * id suffix starts.
 */
package kd.bos.nocode.utils;

import kd.bos.nocode.constant.WfConsts;

public class WfUtils {

    public static String appendId(String var) {
        if (WfConsts.varModelPattern.matcher(var).find() && !WfConsts.varModelWithIdPattern.matcher(var).find()) {
            // Example: "${model.name}" becomes "${model.name.id}"; the lazy match stops at the
            // first closing brace, so each variable in the string is suffixed separately.
            return var.replaceAll("(\\$\\{model\\..+?)(\\})", "$1.id$2");
        }
        if (WfConsts.varProcPattern.matcher(var).find() && !WfConsts.varProcPattern_ASSIGNEE.matcher(var).find()
                && !(WfConsts.varProcWithIdPattern.matcher(var).find())
                && !(WfConsts.varProcWith_IdPattern.matcher(var).find())) {

            // Proc variables get "_id" instead, e.g. "${proc.user}" becomes "${proc.user_id}".
            return var.replaceAll("(\\$\\{proc\\..+?)(\\})", "$1_id$2");
        }
        return var;
    }

    public static boolean isVar(String var) {
        if (WfConsts.varModelPattern.matcher(var).find() || WfConsts.varModelWithIdPattern.matcher(var).find()) {
            return true;
        }
        if (WfConsts.varProcPattern.matcher(var).find() || WfConsts.varProcWithIdPattern.matcher(var).find()) {
            return true;
        }
        return false;
    }

    public static String wrapQuoteIfNotExist(String var) {
        if (var.startsWith("'") && var.endsWith("'")) {
            return var;
        } else {
            return "'" + var + "'";
        }
    }

    public static int getIdSuffixIndex(String fieldId) {
        // "_id" is looked for first, e.g. "proc.user_id" gives 9; -1 means neither suffix exists.
        int idSuffixIndex = fieldId.indexOf("_id");// 针对 proc 的处理
        if (idSuffixIndex == -1) {
            idSuffixIndex = fieldId.indexOf(".id");// 针对 model 的处理
        }
        return idSuffixIndex;
    }
}
