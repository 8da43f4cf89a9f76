package kd.bos.nocode.metadata;

/**
 * 引用单据字段的数据填充映射
 */
public class DataFillMap {

}
