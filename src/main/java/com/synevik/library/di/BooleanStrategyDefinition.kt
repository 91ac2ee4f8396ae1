/*
 * Builds the boolean placeholder strategy from a string-to-string map that the calling scope
 * resolves under the "replacementData" qualifier. If no map is registered under that qualifier,
 * Koin's get throws when the strategy is resolved.
 */
package com.synevik.library.di

import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.BooleanParserPlaceholderStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal val booleanStrategyDefinition: Function2<Scope, ParametersHolder, BooleanParserPlaceholderStrategy> = {

    scope: Scope, _: ParametersHolder ->
    val qualifier = named("replacementData")
    val replacementData: Map<String, String> = scope.get(qualifier)
    BooleanParserPlaceholderStrategy(replacementData)
}
