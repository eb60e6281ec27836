package com.meltalia.duanqu.application;

/**
 * Maps a service name (userService, contentService ...) to its endpoint URL under the server's
 * base address: the system property duanqu.server, read at each call, else http://localhost:8080.
 */
public final class ServiceLocator {

    public static String getServiceUrl(String name) {
        return System.getProperty("duanqu.server", "http://localhost:8080") + "/services/" + name;
    }

    public static String getServiceAddress(String name) {
        return getServiceUrl(name);
    }

    public static String getServiceName(String name) {
        return getServiceUrl(name);
    }

    public static String getService(String name) {
        return getServiceUrl(name);
    }
}
