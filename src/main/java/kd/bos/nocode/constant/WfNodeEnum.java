/*
 * Describes each workflow node kind with a background colour, an icon key and a localized name.
 * The enum only supplies these display attributes and holds no logic beyond its getters.
 */
package kd.bos.nocode.constant;

public enum WfNodeEnum {
    /**
     * The start and end nodes carry empty colour and icon strings, so getBg and getIcon return ""
     * for them, never null.
     */
    NoCodeWfNodeStart("", "", new MultiLangEnumBridge("开始", "WfNodeEnum_0", "bos-nocode-common")),
    /**
     * The other nodes share four colours: the form-record nodes use "#16B8B1"; approval, input and
     * branch use "#3987ED"; judge alone uses "#FF854D"; and the message, calculate, API and custom
     * JSON nodes use "#FF991C".
     */
    NoCodeWfNodeQueryData("#16B8B1", "chazhaobiaodanjilu", new MultiLangEnumBridge("查找表单记录", "WfNodeEnum_1", "bos-nocode-common")),
    NoCodeWfNodeNewBill("#16B8B1", "lurubiaodanjilu", new MultiLangEnumBridge("新增表单记录", "WfNodeEnum_2", "bos-nocode-common")),
    NoCodeWfNodeUpdateBill("#16B8B1", "xiugaibiaodanjilu", new MultiLangEnumBridge("修改表单记录", "WfNodeEnum_3", "bos-nocode-common")),
    NoCodeWfNodeAudit("#3987ED", "shenpi6", new MultiLangEnumBridge("审批", "WfNodeEnum_4", "bos-nocode-common")),
    NoCodeWfNodeUserInput("#3987ED", "bianjixiugai", new MultiLangEnumBridge("录入", "WfNodeEnum_5", "bos-nocode-common")),
    NoCodeWfNodeGateway("#3987ED", "fenzhi", new MultiLangEnumBridge("分支", "WfNodeEnum_6", "bos-nocode-common")),
    NoCodeWfNodeJudge("#FF854D", "panduan", new MultiLangEnumBridge("判断", "WfNodeEnum_7", "bos-nocode-common")),
    NoCodeWfNodeNotify("#FF991C", "fasongxiaoxi", new MultiLangEnumBridge("消息", "WfNodeEnum_8", "bos-nocode-common")),
    NoCodeWfNodeCalculate("#FF991C", "yunsuan", new MultiLangEnumBridge("运算", "WfNodeEnum_9", "bos-nocode-common")),
    NoCodeWfNodeApiInvoke("#FF991C", "APIqingqiu", new MultiLangEnumBridge("第三方API", "WfNodeEnum_10", "bos-nocode-common")),
    NoCodeWfNodeCustomJson("#FF991C", "JSON", new MultiLangEnumBridge("自定义JSON", "WfNodeEnum_11", "bos-nocode-common")),
    NoCodeWfNodeEnd("", "", new MultiLangEnumBridge("结束", "WfNodeEnum_12", "bos-nocode-common"));

    private final String bg;
    private final String icon;
    private final MultiLangEnumBridge bridgeName;


    WfNodeEnum(String bg, String icon, MultiLangEnumBridge bridgeName) {
        this.bg = bg;
        this.icon = icon;
        this.bridgeName = bridgeName;
    }

    public String getBg() {
        return bg;
    }

    public String getIcon() {
        return icon;
    }


    /**
     * The enum stores no resolved name; every call asks the bridge through loadKDString.
     */
    public String getName() {
        return bridgeName.loadKDString();
    }
}
