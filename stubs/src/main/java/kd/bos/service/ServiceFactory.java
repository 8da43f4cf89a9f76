// Stand-in for the host's ServiceFactory: finds a service's implementation through java.util.ServiceLoader (META-INF/services).
package kd.bos.service;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.computeIfAbsent(serviceClass, c -> ServiceLoader.load(c).findFirst()
                .orElseThrow(() -> new KDException("no implementation of " + c.getName()))));
    }
}
