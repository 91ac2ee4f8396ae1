package com.synevik.library.base

import android.content.Context
import androidx.lifecycle.ViewModel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.utils.firebase.FirebaseServiceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** The SDK's view models: a coroutine scope on the main thread, the context and the repository. */
internal abstract class BaseViewModel(
    protected val context: Context,
    protected val repository: Repository
) : ViewModel(), CoroutineScope {

    override val coroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    /** What a device registration sends for the user (none = an anonymous customer). */
    class UserData(val deviceOut: NDeviceOut)

    protected fun prepareUserData(user: HCUser?) = UserData(
        NDeviceOut(
            userId = user?.userId,
            name = user?.name,
            email = user?.email,
            phone = user?.phone,
            pushToken = FirebaseServiceHelper(context).getToken()
        )
    )

    override fun onCleared() {
        cancel()
    }
}
