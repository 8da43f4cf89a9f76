// Stand-in for the host's org number settings: the one separator between the numbers of a long number.
package kd.bos.org.model;

public class OrgSeparation {

    public String getLongNumberSep() {
        return ".";
    }
}
