/*
 * Platform exception for the REST API layer that can carry a text error code besides message and
 * cause.
 */
package kd.bos.nocode.restapi.common.exception;

import kd.bos.exception.KDException;
import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;

/**
 * 接口异常，可带错误码
 */
public class RestApiException extends KDException {

    /**
     * Stays null unless the error-code constructor is used.
     */
    private String code;

    public RestApiException(String message) {
        super(message);
    }

    public RestApiException(Throwable cause) {
        super(cause);
    }

    public RestApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public RestApiException(RestApiErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        // Keeps the enum constant's name, so ERROR is stored as "ERROR"; a null errorCode throws
        // NullPointerException here.
        this.code = errorCode.name();
    }

    public String getCode() {
        return code;
    }
}
