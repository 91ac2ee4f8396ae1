/*
 * Registers an UploadWarden singleton and a MessagesSender singleton for the customer side in a
 * Koin module. The sender is assembled by createMessagesSender from the app context, two qualified
 * APIs, and storage, upload and logging dependencies resolved by type.
 */
package com.synevik.library.di

import android.content.Context
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.messages.MessagesSender
import com.synevik.library.repository.remote.messages.UploadWarden
import com.synevik.library.repository.storage.database.dao.FilesDao
import com.synevik.library.utils.logger.HcLogger
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal class MessagingModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        defineMessaging(module)
    }

    private fun defineMessaging(module: Module) {
        // Because this is a singleton, the sender below receives the same UploadWarden as every
        // other consumer.
        module.single { UploadWarden(androidContext(), get()) }
        // This sender can only be obtained with named("hc_sdk"); an unqualified MessagesSender
        // request finds no definition.
        module.single(named("hc_sdk")) {
            // The arguments are positional: the "device" lookup supplies hcApi and the "gateway"
            // lookup supplies botApi. The three unqualified gets resolve FilesDao, UploadWarden
            // and HcLogger by their parameter types.
            createMessagesSender(
                androidContext(),
                get(named("device")),
                get(named("gateway")),
                get(),
                get(),
                get()
            )
        }
    }

    companion object {

        /**
         * This fixes accountOwnerType to "customer" for every sender built here.
         */
        fun createMessagesSender(
            appContext: Context,
            hcApi: HcApi,
            botApi: BotApi,
            filesDao: FilesDao,
            uploadWarden: UploadWarden,
            logger: HcLogger
        ): MessagesSender =
            MessagesSender(
                appContext = appContext,
                hcApi = hcApi,
                botApi = botApi,
                filesDao = filesDao,
                uploadWarden = uploadWarden,
                logger = logger,
                accountOwnerType = "customer"
            )

        val instance = MessagingModule()
    }

}
