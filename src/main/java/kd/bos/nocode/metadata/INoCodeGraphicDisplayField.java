package kd.bos.nocode.metadata;

/**
 * 单据模版、列表模版 切换字段图形展示样式 属性
 */
public interface INoCodeGraphicDisplayField {

}
