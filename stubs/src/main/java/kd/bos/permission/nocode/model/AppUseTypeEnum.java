// Stand-in for the host's AppUseTypeEnum: a role with ALL may use its app.
package kd.bos.permission.nocode.model;

public enum AppUseTypeEnum {
    ALL
}
