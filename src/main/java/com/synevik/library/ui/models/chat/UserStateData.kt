package com.synevik.library.ui.models.chat

/** An agent's state in the open chat: online, offline, typing (with the agent when known). */
class UserStateData(private val state: UserState, private val user: HcUserModel? = null) {
    fun state() = state

    /** The agent the online state is about (0 for the team). */
    fun onlineInfo() = user?.id ?: 0

    fun typingUser() = user
}
