package com.salesforce.android.service.common.utilities.threading;

import com.salesforce.android.service.common.utilities.control.ResultReceiver;

/**
 * Work that reports its outcome to a {@link ResultReceiver}.
 */
public interface Job<T> {
    void execute(ResultReceiver<T> resultReceiver);
}
