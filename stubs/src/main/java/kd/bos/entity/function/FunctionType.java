// Stand-in for the host's FunctionType: a formula function (id, group id, setting form, seq).
package kd.bos.entity.function;

public class FunctionType {

    private final String id;
    private final String groupId;
    private final String settingFormId;
    private final int seq;

    public FunctionType(String id, String groupId, String settingFormId, int seq) {
        this.id = id;
        this.groupId = groupId;
        this.settingFormId = settingFormId;
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSettingFormId() {
        return settingFormId;
    }

    public int getSeq() {
        return seq;
    }
}
