/*
 * Lets enum constants carry localizable text. The constructor fixes the default text, resource id
 * and resource system, and each loadKDString call passes all three to ResManager.
 */
package kd.bos.nocode.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本桥接：保存文本、资源id与资源系统，取值时按当前语言加载
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * Nothing is cached, so calls made under different current languages can return different text
     * for the same instance.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
