package com.syvonix.finowork.api;

/**
 * Retrofit service of the work module built by ServiceApiFactory; no endpoint of it is called.
 */
public interface ServiceApi {
}
