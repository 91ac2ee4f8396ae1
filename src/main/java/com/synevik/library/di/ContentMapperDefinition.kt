/*
 * Builds the content mapper from whatever TextParserFactory the scope resolves, so a module loaded
 * alongside this one must declare that factory. The parameters passed in are ignored.
 */
package com.synevik.library.di

import com.synevik.library.repository.models.mappers.messages.NContentItemToMessageContentMapper
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TextParserFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val contentMapperDefinition: Function2<Scope, ParametersHolder, NContentItemToMessageContentMapper> = {

    scope: Scope, _: ParametersHolder -> NContentItemToMessageContentMapper(scope.get<TextParserFactory>())
}
