package kd.bos.nocode.property;

/**
 * 人员属性接口
 */
public interface INoCodeUserProp {

}
