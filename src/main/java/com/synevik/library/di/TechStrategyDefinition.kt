/*
 * Builds the tech placeholder strategy from the Android context and whatever
 * CustomerAgentRepositoryI the scope resolves. androidContext() requires Koin to have been started
 * with a context, and otherwise throws during resolution.
 */
package com.synevik.library.di

import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TechParserPlaceholderStrategy
import com.synevik.library.repository.storage.CustomerAgentRepositoryI
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val techStrategyDefinition: Function2<Scope, ParametersHolder, TechParserPlaceholderStrategy> = {

    scope: Scope, _: ParametersHolder -> TechParserPlaceholderStrategy(scope.androidContext(), scope.get<CustomerAgentRepositoryI>())
}
