package com.salesforce.android.database;

public final class BuildConfig {
}
