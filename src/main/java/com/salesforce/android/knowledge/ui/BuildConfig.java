package com.salesforce.android.knowledge.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
