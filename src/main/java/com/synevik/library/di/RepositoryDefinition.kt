package com.synevik.library.di

import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.mappers.chat.NChatDataToChatInfoMapper
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.remote.RemoteRepository
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.storage.HcStorageRepository
import com.synevik.library.repository.storage.in_memory.InMemoryRepository
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.repository.storage.local.domain.DomainRepository
import com.synevik.library.repository.storage.local.settings.AdvancedSettingsRepository
import com.synevik.library.repository.storage.local.settings.SettingsRepository
import com.synevik.library.repository.storage.local.token.SecureRepository
import com.synevik.library.utils.logger.HcLogger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Hand-written Koin definition that builds Repository. Each dependency is resolved from the scope
 * with no qualifier and no parameters, and parametersHolder is ignored. Argument order must match
 * Repository's constructor. Koin throws at resolution if any of these types is not
 * registered.
 */
internal object RepositoryDefinition : Function2<Scope, ParametersHolder, Repository> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = Repository(scope.get(RemoteRepository::class, null, null), scope.get(DomainRepository::class, null, null), scope.get(SecureRepository::class, null, null), scope.get(CustomerRepository::class, null, null), scope.get(SettingsRepository::class, null, null), scope.get(HcStorageRepository::class, null, null), scope.get(AdvancedSettingsRepository::class, null, null), scope.get(SocketRepository::class, null, null), scope.get(InMemoryRepository::class, null, null), scope.get(NMessageToMessageItemMapper::class, null, null), scope.get(NChatDataToChatInfoMapper::class, null, null), scope.get(HcLogger::class, null, null))
}
