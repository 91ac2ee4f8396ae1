/*
 * Registers a Koin module holding one PreChatHelper, built with its no-argument constructor when
 * first requested and reused afterwards.
 */
package com.synevik.library.di

import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.helpers.PreChatHelper
import org.koin.dsl.module

@Suppress("EXPERIMENTAL_API_USAGE")
internal object PreChatModuleDefinition {

    @JvmField
    val preChatModule = module {
        single {
            createPreChatHelper()
        }
    }

    private fun createPreChatHelper(): PreChatHelper {
        return PreChatHelper()
    }
}
