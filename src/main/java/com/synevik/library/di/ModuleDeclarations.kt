package com.synevik.library.di

import android.content.Context
import com.synevik.library.repository.CustomerAgentRepository
import com.synevik.library.repository.DraftMessagesRepositoryI
import com.synevik.library.repository.models.mappers.MessageMappers
import com.synevik.library.repository.models.mappers.agent.CustomerDataAgentMapper
import com.synevik.library.repository.models.mappers.chat.NChatDataToChatInfoMapper
import com.synevik.library.repository.models.mappers.chat.NMessageToChatInfoMapper
import com.synevik.library.repository.models.mappers.messages.MessageOutModelToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.MessageSocketEditToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.SystemParserPlaceholderStrategyI
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TextParserFactory
import com.synevik.library.repository.models.mappers.user_model.NCustomerToHcUserModelMapper
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.storage.CustomerAgentRepositoryI
import com.synevik.library.repository.storage.HcStorageRepository
import com.synevik.library.repository.storage.database.RoomRepository
import com.synevik.library.repository.storage.in_memory.InMemoryRepository
import com.synevik.library.repository.storage.in_memory.MemoryRepository
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.repository.storage.local.domain.DomainRepository
import com.synevik.library.repository.storage.local.impl.PrefsCustomerRepository
import com.synevik.library.repository.storage.local.impl.PrefsSettingsRepository
import com.synevik.library.repository.storage.local.settings.AdvancedSettingsRepository
import com.synevik.library.repository.storage.local.settings.SettingsRepository
import com.synevik.library.repository.storage.local.token.SecureRepository
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.theme_controller.ThemeController
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import org.koin.dsl.ModuleDeclaration
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds

/** The chat server's base URL (REST and socket), set by SyneVik.setServerUrl; null means the production hosts. */
var serverUrl: String? = null
    set(value) {
        field = value?.let { if (it.endsWith("/")) it else "$it/" }
    }

fun getSynevikDomain() = "com"

fun getApiUrl(): String = serverUrl ?: "https://api.synevik.${getSynevikDomain()}/"

fun getKbUrl(): String = serverUrl ?: "https://kb.synevik.${getSynevikDomain()}/"

fun getSocketUrl(domain: String?): String = serverUrl?.trimEnd('/') ?: "https://$domain.synevik.${getSynevikDomain()}"

private fun Context.prefs(name: String) = getSharedPreferences(name, Context.MODE_PRIVATE)

val SharedPrefsModuleDeclaration: ModuleDeclaration = {
    single { DomainRepository(androidContext().prefs("hc_domain")) }
    single { SecureRepository(androidContext().prefs("hc_secure"), get()) }
    single<CustomerRepository> { PrefsCustomerRepository(androidContext().prefs("hc_customer"), get()) }
    single<SettingsRepository> { PrefsSettingsRepository(androidContext().prefs("hc_settings"), get()) } bind ThemeController.DefaultThemeProvider::class
    single { AdvancedSettingsRepository(androidContext().prefs("hc_advanced")) }
}

val SocketModuleDeclaration: ModuleDeclaration = {
    single { SocketRepository(get(), get()) }
}

val StorageModuleDeclaration: ModuleDeclaration = {
    single<InMemoryRepository> { MemoryRepository() }
    single<CustomerAgentRepositoryI> { CustomerAgentRepository(get(), get()) }
    single<HcStorageRepository> { get<RoomRepository>() } binds arrayOf(DraftMessagesRepositoryI::class)
}

val RepositoryModuleDeclaration: ModuleDeclaration = {
    single(definition = RepositoryDefinition)
}

val UtilsModuleDeclaration: ModuleDeclaration = {
    single(definition = ThemeControllerDefinition)
}

internal object NMessageToMessageItemMapperDefinition {
    val instance: Definition<NMessageToMessageItemMapper> = { NMessageToMessageItemMapper(get(), get(), get()) }
}

internal object MessageOutModelToMessageItemMapperDefinition {
    val instance: Definition<MessageOutModelToMessageItemMapper> = { MessageOutModelToMessageItemMapper(get()) }
}

internal object MessageSocketEditToMessageItemMapperDefinition {
    val instance: Definition<MessageSocketEditToMessageItemMapper> = { MessageSocketEditToMessageItemMapper(get()) }
}

internal object MessageMappersDefinition {
    val instance: Definition<MessageMappers> = { MessageMappers(get(), get(), get()) }
}

internal object CustomerDataAgentMapperDefinition {
    val instance: Definition<CustomerDataAgentMapper> = { CustomerDataAgentMapper(get()) }
}

internal object NCustomerToHcUserModelMapperDefinition {
    val instance: Definition<NCustomerToHcUserModelMapper> = { NCustomerToHcUserModelMapper() }
}

internal object NChatDataToChatInfoMapperDefinition {
    val instance: Definition<NChatDataToChatInfoMapper> = { NChatDataToChatInfoMapper(get<DraftMessagesRepositoryI>(), get(), get()) }
}

internal object NMessageToChatInfoMapperDefinition {
    val instance: Definition<NMessageToChatInfoMapper> = { NMessageToChatInfoMapper(MessageModel.From.CUSTOMER, get()) }
}

internal object TextParserFactoryDefinition {
    val instance: Definition<TextParserFactory> = { TextParserFactory(get(), get(), get<SystemParserPlaceholderStrategyI>(), get()) }
}
