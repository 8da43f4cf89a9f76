package kd.bos.nocode.metadata;

/**
 * 统一地址框字段接口
 */
public interface INoCodeAddressFormatField {

}
