/*
 * Holds three LiveData flags for screens to observe. getLoadingState and getErrorState return the
 * same objects as getLoading and getError, so a subclass overriding one of a pair must also
 * override its partner.
 */
package com.cytevik.customer.common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Base of the screens' view models: loading, error and completion flags a view model may replace with its own. */
abstract class BaseViewModel : ViewModel() {
    private val loading = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Boolean>()
    private val completed = MutableLiveData<Boolean>()

    open fun getLoading(): MutableLiveData<Boolean> = loading

    open fun getError(): MutableLiveData<Boolean> = error

    open fun getCompleted(): MutableLiveData<Boolean> = completed

    open fun getLoadingState(): MutableLiveData<Boolean> = loading

    open fun getErrorState(): MutableLiveData<Boolean> = error
}
