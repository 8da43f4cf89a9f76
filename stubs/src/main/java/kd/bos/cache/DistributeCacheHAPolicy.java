// Stand-in for the host's DistributeCacheHAPolicy: the default policy; the in-memory stand-in has nothing to tune.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
