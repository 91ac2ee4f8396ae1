/*
 * A MutableLiveData that wraps every observer passed to observe. setValue empties the set of
 * wrappers that have already received the current value, so each wrapper gets every new value
 * once.
 */
package com.synevik.library.utils.live_data

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** A MutableLiveData that hands each value to its observers once; `value` stays readable. */
class LiveEvent<T> : MutableLiveData<T>() {
    private val delivered = mutableSetOf<Observer<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val once = object : Observer<T> {
            override fun onChanged(value: T) {
                // add returns false when this wrapper has already been handed the current value.
                if (delivered.add(this)) observer.onChanged(value)
            }
        }
        super.observe(owner, once)
    }

    override fun setValue(value: T?) {
        delivered.clear()
        super.setValue(value)
    }
}
