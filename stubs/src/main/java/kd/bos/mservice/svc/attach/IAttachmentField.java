// Stand-in for the host's IAttachmentField: marks an attachment field (designer side).
package kd.bos.mservice.svc.attach;

public interface IAttachmentField {
}
