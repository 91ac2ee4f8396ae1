package com.salesforce.android.cases.core.requests;

import com.salesforce.android.cases.core.SaveRequestBuilder;

public abstract class SaveRequest {

    private final boolean saveLocally;

    private final boolean syncRemotely;

    /**
     * Reads d() and e() once, so later changes to the builder do not affect an already built
     * request.
     */
    SaveRequest(SaveRequestBuilder builder) {
        saveLocally = builder.d();
        syncRemotely = builder.e();
    }

    /**
     * @return If the operation should save locally.
     */
    public boolean isSaveLocally() {
        return saveLocally;
    }

    /**
     * @return If the operation should sync remotely.
     */
    public boolean isSyncRemotely() {
        return syncRemotely;
    }
}
