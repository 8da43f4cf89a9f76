/*
 * Declares two Object-to-Object conversions, getFormattedValue and getOriginalValue, left wholly
 * to implementors.
 */
package kd.bos.nocode.metadata;

public interface IDecimalFormatSupport {

    Object getFormattedValue(Object value);

    Object getOriginalValue(Object value);
}
