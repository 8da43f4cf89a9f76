// Stand-in for the host's IPictureField: marks a picture field (designer side).
package kd.bos.mservice.svc.picture;

public interface IPictureField {
}
