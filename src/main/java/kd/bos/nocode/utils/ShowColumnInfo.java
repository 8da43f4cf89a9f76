/*
 * Serializable description of one display column: id, caption, visibility, type and type caption,
 * plus a free-form option map. Its clone builds a new option map, so the copy's options can change
 * without touching the source. Nested child columns held under a children key are copied
 * recursively.
 */
package kd.bos.nocode.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowColumnInfo implements Serializable, Cloneable {

    private String id;
    private String caption;
    private boolean visible;
    private String type;
    private String typeCaption;
    /**
     * Starts as an empty map rather than null, so getOption and clone work on a column whose
     * option was never set.
     */
    private Map<String, Object> option = new HashMap<>();

    public ShowColumnInfo() {

    }

    public ShowColumnInfo(String id, String caption, boolean visible, String type, String typeCaption) {
        this.id = id;
        this.caption = caption;
        this.visible = visible;
        this.type = type;
        this.typeCaption = typeCaption;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTypeCaption() {
        return typeCaption;
    }

    public void setTypeCaption(String typeCaption) {
        this.typeCaption = typeCaption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public void setOption(Map<String, Object> option) {
        this.option = option;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies the scalar fields but would leave the option map shared, which is why
        // the map is rebuilt below.
        ShowColumnInfo result = (ShowColumnInfo) super.clone();
        Map<String, Object> cloneOption = new HashMap<>(this.getOption().size());
        for (Map.Entry<String, Object> objectEntry : this.getOption().entrySet()) {
            // The key is matched ignoring case, so "Children" also triggers deep copying; each
            // list element must be a ShowColumnInfo or the cast below fails.
            if ("children".equalsIgnoreCase(objectEntry.getKey()) && objectEntry.getValue() instanceof List) {
                @SuppressWarnings("all")
                List<ShowColumnInfo> refColumns = (List<ShowColumnInfo>) objectEntry.getValue();
                List<ShowColumnInfo> cloneRefColumns = new ArrayList<>(refColumns.size());
                for (ShowColumnInfo refColumn : refColumns) {
                    cloneRefColumns.add((ShowColumnInfo) refColumn.clone());
                }
                cloneOption.put(objectEntry.getKey(), cloneRefColumns);
            } else {
                // Any other value, including a children entry that is not a List, is put into the
                // copy by reference and stays shared with the source.
                cloneOption.put(objectEntry.getKey(), objectEntry.getValue());
            }
        }
        result.setOption(cloneOption);
        return result;
    }


}
