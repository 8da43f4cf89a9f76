/*
 * Adds nothing to INoCodeUserField, so each implementor is also an INoCodeUserField.
 */
package kd.bos.nocode.metadata;

public interface INoCodeModifierField extends INoCodeUserField {

}
