/*
 * Enumerates how often a shared form may be filled in from one IP address, each constant pairing a
 * stored code with a multilingual description.
 */
package kd.bos.nocode.utils;

import kd.bos.nocode.constant.MultiLangEnumBridge;

public enum ShareInputMode {
    ALWAYS("0", new MultiLangEnumBridge("同一ip多次录入", "ShareInputMode_0", "bos-nocode-common")),
    INPUT_ONCE("1", new MultiLangEnumBridge("同一ip只能录入一次，不能再修改", "ShareInputMode_1", "bos-nocode-common")),
    INPUT_EDIT("2", new MultiLangEnumBridge("同一ip只能录入一次，可以再修改", "ShareInputMode_2", "bos-nocode-common"));

    private String code;
    private MultiLangEnumBridge desc= null;
    ShareInputMode(String code,MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Codes are matched case-sensitively; an unknown or null code falls back to ALWAYS.
     */
    public static ShareInputMode find(String code) {
        for (ShareInputMode value : ShareInputMode.values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return ShareInputMode.ALWAYS;
    }
}
