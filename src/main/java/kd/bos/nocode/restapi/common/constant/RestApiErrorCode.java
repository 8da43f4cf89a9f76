package kd.bos.nocode.restapi.common.constant;

/**
 * 接口错误码
 */
public enum RestApiErrorCode {

    /**
     * 错误
     */
    ERROR
}
