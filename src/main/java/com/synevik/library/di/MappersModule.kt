/*
 * Registers the message, chat, agent and user mappers, plus the placeholder text-parser
 * strategies, into the Koin module it is invoked with. Every mapper is a factory, so each
 * injection builds a fresh object. The strategies, the parser factory and the replacement map are
 * singletons shared across the container.
 */
package com.synevik.library.di

import com.synevik.library.repository.models.mappers.MessageMappers
import com.synevik.library.repository.models.mappers.agent.CustomerDataAgentMapper
import com.synevik.library.repository.models.mappers.chat.NChatDataToChatInfoMapper
import com.synevik.library.repository.models.mappers.chat.NMessageToChatInfoMapper
import com.synevik.library.repository.models.mappers.messages.MessageOutModelToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.MessageSocketEditToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.NContentItemToMessageContentMapper
import com.synevik.library.repository.models.mappers.messages.NMessageToMessageItemMapper
import com.synevik.library.repository.models.mappers.messages.NTechToMessageTechMapper
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.BooleanParserPlaceholderStrategy
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.DateParserPlaceholderStrategy
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.DefaultParserPlaceholderStrategy
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.SystemParserPlaceholderStrategyI
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TechParserPlaceholderStrategy
import com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy.TextParserFactory
import com.synevik.library.repository.models.mappers.user_model.NCustomerToHcUserModelMapper
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind

internal class MappersModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        defineMappers(module)
    }


    /**
     * These calls only record definitions, and Koin runs each one lazily on first get, so their
     * order does not limit which mapper may depend on which.
     */
    private fun defineMappers(module: Module) {
        // Registered as an untyped Map under the "replacementData" qualifier, so a consumer must
        // request it with named("replacementData") rather than by type alone.
        module.single<Map<*, *>>(named("replacementData"), definition = booleanLabelsDefinition)

        // With factory, every get returns a new mapper, so two consumers never share one mapper
        // instance through injection.
        module.factory<NMessageToMessageItemMapper>(definition = NMessageToMessageItemMapperDefinition.instance)
        module.factory<MessageOutModelToMessageItemMapper>(definition = MessageOutModelToMessageItemMapperDefinition.instance)
        module.factory<MessageSocketEditToMessageItemMapper>(definition = MessageSocketEditToMessageItemMapperDefinition.instance)
        module.factory<MessageMappers>(definition = MessageMappersDefinition.instance)

        module.factory<CustomerDataAgentMapper>(definition = CustomerDataAgentMapperDefinition.instance)

        module.factory<NCustomerToHcUserModelMapper>(definition = NCustomerToHcUserModelMapperDefinition.instance)
        module.factory<NChatDataToChatInfoMapper>(definition = NChatDataToChatInfoMapperDefinition.instance)
        module.factory<NMessageToChatInfoMapper>(definition = NMessageToChatInfoMapperDefinition.instance)

        module.factory<NTechToMessageTechMapper>(definition = techMapperDefinition)
        module.factory<NContentItemToMessageContentMapper>(definition = contentMapperDefinition)

        // With single, the strategy is created once on first request and the same object is handed
        // to every later consumer.
        module.single<BooleanParserPlaceholderStrategy>(definition = booleanStrategyDefinition)
        module.single<DateParserPlaceholderStrategy>(definition = dateStrategyDefinition)
        module.single<DefaultParserPlaceholderStrategy>(definition = defaultStrategyDefinition)
        // bind adds SystemParserPlaceholderStrategyI as a second lookup type for this singleton,
        // so requesting the interface yields this same TechParserPlaceholderStrategy instance
        // rather than a separate one.
        module.single<TechParserPlaceholderStrategy>(definition = techStrategyDefinition) bind SystemParserPlaceholderStrategyI::class
        module.single<TextParserFactory>(definition = TextParserFactoryDefinition.instance)

    }

    companion object {

        /**
         * Shared instance; invoking it with a Module adds all of the definitions above to that
         * module.
         */
        val instance = MappersModule()
    }
}
