/*
 * Contract for asking whether the form with a given entity number is a no-code bill.
 */
package kd.bos.nocode;

/**
 * 无代码运行时服务
 */
public interface NoCodeRuntimeService {

    boolean isNoCodeBill(String entityNumber);
}
