/*
 * Static server addresses read once at class load; apiUrl is built from baseUrl at that point, so
 * later changes to baseUrl do not reach it.
 */
package com.quarador.android.bbt.modulebase.config;

/**
 * Where the app server is. The address is a setting, the system property {@code splat.server.url},
 * and points at this machine unless it is set.
 */
public class ServerConfig {
    public static String baseUrl = System.getProperty("splat.server.url", "http://127.0.0.1:8080");

    public static String apiUrl = baseUrl + "/restservices/api";
}
