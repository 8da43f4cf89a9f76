// Stand-in for the host's UserProp: a reference to a user.
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
}
