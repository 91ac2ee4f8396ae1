package com.synevik.library.ui.screens.chat.additional_views.welcome_form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.synevik.library.R

/** Over the chat, after the first message of a new chat: "an agent will answer soon". */
internal class HCWaitingMessageFormFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hc_waiting_form, container, false)
}
