// Stand-in for the host's ComboItem: one item of a combo field (Value, Caption, ImageKey, ItemVisible).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private String value;
    private LocaleString caption;
    private String imageKey;
    private boolean itemVisible = true;

    public String getValue() {
        return value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getImageKey() {
        return imageKey;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }
}
