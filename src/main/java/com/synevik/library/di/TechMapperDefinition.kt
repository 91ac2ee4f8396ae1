/*
 * Builds a new tech mapper on each call. It takes no dependencies, so the scope and parameters are
 * unused.
 */
package com.synevik.library.di

import com.synevik.library.repository.models.mappers.messages.NTechToMessageTechMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val techMapperDefinition: Function2<Scope, ParametersHolder, NTechToMessageTechMapper> = {

    _: Scope, _: ParametersHolder -> NTechToMessageTechMapper()
}
