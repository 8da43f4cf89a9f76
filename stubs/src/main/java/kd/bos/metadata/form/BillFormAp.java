// Stand-in for the host's BillFormAp: the root of a bill form's layout.
package kd.bos.metadata.form;

public class BillFormAp extends ContainerAp<BillFormAp> {
}
