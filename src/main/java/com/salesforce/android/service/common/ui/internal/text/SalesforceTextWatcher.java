package com.salesforce.android.service.common.ui.internal.text;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextWatcher that hands each edited text on to its listeners.
 */
public class SalesforceTextWatcher implements TextWatcher {

    private final List<OnAfterTextChangedListener> listeners = new ArrayList<>();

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

    public interface OnAfterTextChangedListener {
        void afterTextChanged(Editable s);
    }
}
