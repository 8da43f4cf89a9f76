// Stand-in for the host's BillEntityType: a bill's entity type, with its bill number property.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    private String billNo;

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
