package kd.bos.nocode.metadata;

/**
 * 统一富文本字段接口
 */
public interface INoCodeRichTextField {

}
