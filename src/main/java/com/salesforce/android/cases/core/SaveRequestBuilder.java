package com.salesforce.android.cases.core;

/**
 * Builder of a save request: b(true) saves in the local cache, c(true) sends to the server.
 */
public abstract class SaveRequestBuilder<T extends SaveRequestBuilder<T>> {
    private boolean saveLocally;
    private boolean syncRemotely;

    protected abstract T a();

    public T b(boolean saveLocally) {
        this.saveLocally = saveLocally;
        return a();
    }

    public T c(boolean syncRemotely) {
        this.syncRemotely = syncRemotely;
        return a();
    }

    public boolean d() {
        return saveLocally;
    }

    public boolean e() {
        return syncRemotely;
    }
}
