// Stand-in for the host's AppMenuElement: a menu of an app's metadata (id, parent, the form it opens).
package kd.bos.entity.devportal;

public class AppMenuElement {

    private final String id;
    private final String parentId;
    private final String formId;
    private final String formNumber;

    public AppMenuElement(String id, String parentId, String formId, String formNumber) {
        this.id = id;
        this.parentId = parentId;
        this.formId = formId;
        this.formNumber = formNumber;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormNumber() {
        return formNumber;
    }
}
