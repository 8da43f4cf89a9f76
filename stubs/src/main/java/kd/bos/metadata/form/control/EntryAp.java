// Stand-in for the host's EntryAp: the grid of an entry in a form's layout.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<EntryAp> {
}
