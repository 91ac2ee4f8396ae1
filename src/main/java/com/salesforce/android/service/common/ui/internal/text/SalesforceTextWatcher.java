/*
 * Forwards only the after-change callback of an Android TextWatcher to each registered listener,
 * leaving the other two callbacks empty.
 */
package com.salesforce.android.service.common.ui.internal.text;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A TextWatcher that tells its listeners when the text has changed.
 */
public class SalesforceTextWatcher implements TextWatcher {

    public interface OnAfterTextChangedListener {
        void afterTextChanged(Editable text);
    }

    /**
     * A copy-on-write set ignores a listener added twice and lets one be added during dispatch
     * without disturbing the loop in progress.
     */
    private final Set<OnAfterTextChangedListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(OnAfterTextChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (OnAfterTextChangedListener listener : listeners) {
            listener.afterTextChanged(s);
        }
    }
}
