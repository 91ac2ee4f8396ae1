/*
 * Creates a new default placeholder strategy on each call, using neither the scope nor the
 * supplied parameters.
 */
package com.synevik.library.di

import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.DefaultParserPlaceholderStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val defaultStrategyDefinition: Function2<Scope, ParametersHolder, DefaultParserPlaceholderStrategy> = {

    _: Scope, _: ParametersHolder -> DefaultParserPlaceholderStrategy()
}
