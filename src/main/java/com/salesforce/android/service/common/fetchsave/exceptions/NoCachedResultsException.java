package com.salesforce.android.service.common.fetchsave.exceptions;

/**
 * The cache holds nothing for a request.
 */
public class NoCachedResultsException extends RuntimeException {
}
