// Stand-in for the host's AppManageTypeEnum: a role with ALL may manage its app.
package kd.bos.permission.nocode.model;

public enum AppManageTypeEnum {
    ALL
}
