package com.salesforce.android.knowledge.ui;

/**
 * Knowledge UI Analytics
 */
public class KnowledgeUIAnalytics {
}
