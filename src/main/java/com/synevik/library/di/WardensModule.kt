package com.synevik.library.di

import com.synevik.library.ui.screens.chats_list.ChatsThresholdWarden
import com.synevik.library.utils.logger.HcLogger

import org.koin.core.module.Module

/**
 * Same shape as the view model module: it adds its definitions to the module it is given.
 */
internal class WardensModule : (Module) -> Unit {

    companion object {
        val instance: WardensModule = WardensModule()
    }

    override fun invoke(module: Module) {
        with(module) {
            // A new warden per resolution, so each caller gets one bound to its own listener.
            factory {
                // The listener must be passed as a definition parameter; a missing one throws DefinitionParameterException
                ChatsThresholdWarden(
                    listener = it.get<ChatsThresholdWarden.Listener>(),
                    logger = this.get<HcLogger>()
                )
            }
        }
    }
}
