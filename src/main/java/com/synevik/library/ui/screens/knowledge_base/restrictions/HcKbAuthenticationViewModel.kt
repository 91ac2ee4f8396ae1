package com.synevik.library.ui.screens.knowledge_base.restrictions

import android.content.Context
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.utils.live_data.LiveEvent
import kotlinx.coroutines.launch

/** Sign-in to the knowledge base's private categories with the customer's access key. */
internal class HcKbAuthenticationViewModel(context: Context, repository: Repository) : BaseViewModel(context, repository) {

    /** true once signed in, false when the server refused the key. */
    val signInResult = LiveEvent<Boolean>()

    fun isSignedIn() = repository.kbToken != null

    fun signIn(secretToken: String) {
        launch {
            signInResult.value = try {
                repository.signInKb(secretToken)
                isSignedIn()
            } catch (e: Exception) {
                false
            }
        }
    }
}
