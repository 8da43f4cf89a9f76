/*
 * Declares no methods; it only tags implementing classes as this type.
 */
package kd.bos.nocode.metadata;

public interface INoCodeCreateDateField {

}
