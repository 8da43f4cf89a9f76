/*
 * Supplies custom options as a map from string keys to arbitrary values.
 */
package kd.bos.nocode.metadata;

import java.util.Map;

public interface ICustomOption4FieldTree{
    Map<String,Object> getCustomOption();
}
