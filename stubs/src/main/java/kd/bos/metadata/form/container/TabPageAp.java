// Stand-in for the host's TabPageAp: a tab page, the layout's group container.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class TabPageAp extends ContainerAp<TabPageAp> {
}
