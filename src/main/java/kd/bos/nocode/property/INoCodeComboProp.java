/*
 * Combo (drop-down) property contract exposing only whether several options may be selected.
 */
package kd.bos.nocode.property;

/**
 * 下拉属性接口
 */
public interface INoCodeComboProp {

    boolean isMultiSelect();
}
