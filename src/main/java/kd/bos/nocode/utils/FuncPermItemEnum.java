/*
 * Enumerates the function permission items of a no-code form. Each item has a localized display
 * name, a fixed permission item id and a number. Sub-item numbers share their base item's prefix:
 * view-001 to view-005 follow view, add-001 to add-003 follow add, and edit-001 follows edit.
 * getByNum and getById scan values() in declaration order and return null when nothing matches.
 */
package kd.bos.nocode.utils;

import kd.bos.nocode.constant.MultiLangEnumBridge;

public enum FuncPermItemEnum {
    view(new MultiLangEnumBridge("查看", "FuncPermItemEnum_0", "bos-nocode-common"),"1JBQ8FS1/MM1","view"),
    export(new MultiLangEnumBridge("导出", "FuncPermItemEnum_1", "bos-nocode-common"),"1G2FW/G3YIL8","view-001"),
    print(new MultiLangEnumBridge("打印", "FuncPermItemEnum_2", "bos-nocode-common"),"4730fc9e000000ac","view-002"),
    statistic(new MultiLangEnumBridge("统计", "FuncPermItemEnum_3", "bos-nocode-common"),"34IO/M+ROL2N", "view-003"),
    info_share_login(new MultiLangEnumBridge("详情页分享（登录）", "FuncPermItemEnum_4", "bos-nocode-common"),"34INQBN6=C66","view-004"),
    info_share(new MultiLangEnumBridge("详情页分享（免登录）", "FuncPermItemEnum_5", "bos-nocode-common"),"34INREXU/KK9", "view-005"),
    input(new MultiLangEnumBridge("录入", "FuncPermItemEnum_6", "bos-nocode-common"),"12MM+OWI/D0Y","add"),
    /**
     * The leading underscore is needed because import is a reserved word in Java.
     */
    _import(new MultiLangEnumBridge("导入", "FuncPermItemEnum_7", "bos-nocode-common"),"1G25ZATTQPQ=","add-001"),
    input_share_login(new MultiLangEnumBridge("录入页分享（登录）", "FuncPermItemEnum_8", "bos-nocode-common"),"34INT71K2CEW","add-002"),
    input_share(new MultiLangEnumBridge("录入页分享（免登录）", "FuncPermItemEnum_9", "bos-nocode-common"),"34INU=A+O6A=","add-003"),
    edit(new MultiLangEnumBridge("编辑", "FuncPermItemEnum_10", "bos-nocode-common"),"0AQ3YJ2LET+U","edit"),
    edit_share_login(new MultiLangEnumBridge("编辑页分享（登录）", "FuncPermItemEnum_11", "bos-nocode-common"),"34IO+CERTMX+","edit-001"),
    delete(new MultiLangEnumBridge("删除", "FuncPermItemEnum_12", "bos-nocode-common"),"4715e1f1000000ac","delete");



    private MultiLangEnumBridge bridge = null;

    private String number;
    private String id;

    /**
     * The arguments come as bridge, id, number, the same order as in each constant above.
     */
    FuncPermItemEnum(MultiLangEnumBridge bridge, String  id, String number) {
        this.bridge = bridge;
        this.id = id;
        this.number = number;
    }

    /**
     * The match is case-sensitive. Every stored number is non-null, so a null argument matches
     * nothing and returns null instead of throwing.
     */
    public static FuncPermItemEnum getByNum(String number) {
        for (FuncPermItemEnum perm : FuncPermItemEnum.values()) {
            if (perm.number.equals(number)) {
                return perm;
            }
        }
        return null;
    }

    /**
     * Ids are compared exactly as opaque strings, so a null or unknown id returns null.
     */
    public static FuncPermItemEnum getById(String id) {
        for (FuncPermItemEnum perm : FuncPermItemEnum.values()) {
            if (perm.id.equals(id)) {
                return perm;
            }
        }
        return null;
    }

    /**
     * The bridge loads the localized text on each call; no display string is stored in the
     * constant.
     */
    public String getName(){
        return bridge.loadKDString();
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
