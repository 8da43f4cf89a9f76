// Stand-in for the host's IPictureProp: marks a picture property (runtime side).
package kd.bos.mservice.svc.picture;

public interface IPictureProp {
}
