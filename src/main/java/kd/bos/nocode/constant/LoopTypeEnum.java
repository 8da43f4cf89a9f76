/*
 * Lists the recurrence periods day, week, month and year, each with a code and a name that the
 * bridge loads on every getName call.
 */
package kd.bos.nocode.constant;

public enum LoopTypeEnum {
    DAY("day", new MultiLangEnumBridge("每天", "LoopTypeEnum_0", "BOS_NOCODE")),
    WEEK("week", new MultiLangEnumBridge("每周", "LoopTypeEnum_1", "BOS_NOCODE")),
    MONTH("month", new MultiLangEnumBridge("每月", "LoopTypeEnum_2", "BOS_NOCODE")),
    YEAR("year", new MultiLangEnumBridge("每年", "LoopTypeEnum_3", "BOS_NOCODE"));

    private final String code;
    private final MultiLangEnumBridge bridge;

    LoopTypeEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * The match is case-insensitive, so getByCode("WEEK") gives WEEK, while an unknown code such
     * as "hour", or null, yields DAY.
     */
    public static LoopTypeEnum getByCode(String code) {
        for (LoopTypeEnum value : values()) {
            if (value.getCode().equalsIgnoreCase(code)) {
                return value;
            }
        }
        // 默认按天循环
        return DAY;
    }
}
