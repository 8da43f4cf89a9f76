// Stand-in for the host's OrgProp: a reference to an organization (a multi-organization field).
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
