/*
 * Maps each gender to a stored key, a localized display text and a fixed encoded name. find
 * resolves a constant from the key, and findByValue resolves one from the display text.
 */
package kd.bos.nocode.constant;

import java.util.Optional;

public enum Gender {
    Male("1", new MultiLangEnumBridge("男", "Gender_0", "bos-nocode-common"), "%E7%94%B7"),
    Female("2", new MultiLangEnumBridge("女", "Gender_1", "bos-nocode-common"), "%E5%A5%B3"),
    Unknown("0", new MultiLangEnumBridge("保密", "Gender_2", "bos-nocode-common"), "%E4%BF%9D%E5%AF%86");

    final String key;
    final MultiLangEnumBridge bridge;
    final String encodeName;

    Gender(String key, MultiLangEnumBridge bridge, String encodeName) {
        this.key = key;
        this.bridge = bridge;
        this.encodeName = encodeName;
    }

    /**
     * Matches the key exactly and case-sensitively: find("2") gives Female, while "3", "" or null
     * all fall back to Unknown instead of failing.
     */
    public static Gender find(final String key) {
        for (Gender value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return Unknown;
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares against the text the bridge loads at call time, so a match depends on what
     * loadKDString returns then. No match, including a null value, gives an empty Optional.
     */
    public static Optional<Gender> findByValue(String value) {
        for (final Gender item : values()) {
            if (item.bridge.loadKDString().equals(value)) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    public String getValue() {
        return bridge.loadKDString();
    }

    public String getEncodeName() {
        return encodeName;
    }
}
