// Stand-in for the host's BasedataEntityType: a base data entity type, with its name property.
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {

    private String nameProperty;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }
}
