/*
 * Declares no methods; it is the common supertype of the creator and modifier field interfaces.
 */
package kd.bos.nocode.metadata;

public interface INoCodeUserField {

}
