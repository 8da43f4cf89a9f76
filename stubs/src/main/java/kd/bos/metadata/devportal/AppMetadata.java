// Stand-in for the host's AppMetadata: an app's id, its menus and its function units (the unit records).
package kd.bos.metadata.devportal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {

    private final String id;
    private final List<AppMenuElement> appMenus;
    private final List<DynamicObject> units;

    public AppMetadata(String id, List<AppMenuElement> appMenus, List<DynamicObject> units) {
        this.id = id;
        this.appMenus = appMenus;
        this.units = units;
    }

    public String getId() {
        return id;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public List<DynamicObject> getUnits() {
        return units;
    }
}
