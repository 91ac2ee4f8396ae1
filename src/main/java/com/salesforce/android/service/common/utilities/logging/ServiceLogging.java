/*
 * Creates a new ServiceLogger on each call, tagged with the class's simple name.
 */
package com.salesforce.android.service.common.utilities.logging;

/**
 * Hands out loggers.
 */
public final class ServiceLogging {
    private ServiceLogging() {
    }

    public static ServiceLogger getLogger(Class<?> type) {
        return new ServiceLogger(type.getSimpleName());
    }
}
