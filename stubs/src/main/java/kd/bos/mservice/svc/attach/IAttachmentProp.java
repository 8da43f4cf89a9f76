// Stand-in for the host's IAttachmentProp: marks an attachment property (runtime side).
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
