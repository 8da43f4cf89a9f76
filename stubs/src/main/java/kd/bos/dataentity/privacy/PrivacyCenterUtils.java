// Stand-in for the host's PrivacyCenterUtils: the privacy settings are system properties holding comma lists of
// "entity.property" names: privacy.desensitize.<scene> (desensitized in that scene) and privacy.encrypt (encrypted).
package kd.bos.dataentity.privacy;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterUtils {

    private PrivacyCenterUtils() {
    }

    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String scene) {
        return listed("privacy.desensitize." + scene, property);
    }

    public static boolean isEncryptField(IDataEntityProperty property) {
        return listed("privacy.encrypt", property);
    }

    private static boolean listed(String key, IDataEntityProperty property) {
        String name = (property.getParent() == null ? "" : property.getParent().getName()) + "." + property.getName();
        return Arrays.asList(System.getProperty(key, "").split("\\s*,\\s*")).contains(name);
    }
}
