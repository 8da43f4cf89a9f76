// Stand-in for the host's RunModeServiceHelper: the run mode's black-listed entities, the comma list in system
// property runmode.entity.blacklist, each mapped to itself.
package kd.bos.servicehelper.runmode;

import java.util.LinkedHashMap;
import java.util.Map;

public class RunModeServiceHelper {

    private RunModeServiceHelper() {
    }

    public static Map<String, String> getAllEntityBlacklist() {
        Map<String, String> entities = new LinkedHashMap<>();
        for (String number : System.getProperty("runmode.entity.blacklist", "").split(",")) {
            if (!number.trim().isEmpty()) {
                entities.put(number.trim(), number.trim());
            }
        }
        return entities;
    }
}
