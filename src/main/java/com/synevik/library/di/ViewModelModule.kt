package com.synevik.library.di

import com.synevik.library.core.SyneVikViewModel
import com.synevik.library.ui.screens.chat.HcChatViewModel
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.HCPreChatViewModel
import com.synevik.library.ui.screens.chats_list.HCChatsListViewModel
import com.synevik.library.ui.screens.file_picker.PhotoVideoPickerViewModel
import com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleViewModel
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleViewModel
import com.synevik.library.ui.screens.knowledge_base.categories.details.HcKbCategoryDetailsViewModel
import com.synevik.library.ui.screens.knowledge_base.categories.list.HcKbCategoriesViewModel
import com.synevik.library.ui.screens.knowledge_base.restrictions.HcKbAuthenticationViewModel
import com.synevik.library.ui.screens.main.SyneVikMainViewModel
import com.synevik.library.ui.screens.url.HcParseUrlViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * Applied to an existing Module rather than building one, so these definitions join whatever
 * module the caller passes in.
 */
internal class ViewModelModule : (Module) -> Unit {

    companion object {
        /**
         * Shared instance holding no state. Apply it once per module, because a second application
         * declares every definition again.
         */
        val instance: ViewModelModule = ViewModelModule()
    }

    override fun invoke(module: Module) {
        with(module) {
            // Each factory builds a new instance on every resolution, so no two callers ever share
            // view model state. Every get() is matched by parameter type alone. A type with no
            // definition in the graph fails only when this factory runs, not when Koin starts.
            factory {
                SyneVikViewModel(
                    api = get(),
                    launchConfig = get(),
                    tracker = get(),
                    userManager = get(),
                    mediaUploader = get(),
                    messagePreloader = get(),
                    chatsThresholdWarden = get(),
                    jsonDeserializer = get(),
                    messagesUpdateHandler = get(),
                    messagesPaginationHandler = get(),
                    messagesListener = get(),
                    undoExpirationChecker = get(),
                    attachmentValidator = get(),
                    typingEmulator = get(),
                    socket = get(),
                    serversManager = get(),
                    interceptorsHolder = get(),
                    unreadCounter = get(),
                    userRequestsMediator = get(),
                    negativeInfoCachePolicy = get(),
                    filesStorage = get(),
                    applicationLifecycle = get(),
                    enterMessageSender = get(),
                    configuration = get(),
                    preferencesStorage = get()
                )
            }

            factory {
                HcChatViewModel(
                    context = androidContext(),
                    mediaUploader = get(),
                    messagePreloader = get(),
                    messagesUpdateHandler = get(),
                    messagesPaginationHandler = get(),
                    messagesListener = get(),
                    undoExpirationChecker = get(),
                    attachmentValidator = get(),
                    typingEmulator = get(),
                    socket = get(),
                    unreadCounter = get(),
                    userRequestsMediator = get(),
                    serversManager = get(),
                    negativeInfoCachePolicy = get(),
                    enterMessageSender = get(),
                    launchConfig = get(),
                    userManager = get(),
                    kbRepository = get(),
                    kbQuestionRepository = get(),
                    api = get(),
                    openKbArticleUseCase = get(),
                    imageDownloader = get(),
                    messageFactory = get(),
                    compressJob = get(),
                    messageDeliveryTracker = get(),
                    fileChecker = get(),
                    notificationsHandler = get(),
                    messageSender = get(),
                    voteUseCase = get(),
                    callsManager = get(),
                    permissionChecker = get(),
                    interactionTracker = get(),
                    negativeInfoCacheBuilder = get(),
                    ratingHandler = get(),
                    filesStorage = get(),
                    preferencesStorage = get()
                )
            }
            factory {
                // Shares many collaborators with the chat view model. Whether those are shared
                // objects depends on how each one is defined, not on this factory.
                HCChatsListViewModel(
                    kbRepository = get(),
                    kbQuestionRepository = get(),
                    chatsUpdateHandler = get(),
                    chatsPaginationHandler = get(),
                    chatsListener = get(),
                    api = get(),
                    userManager = get(),
                    jsonDeserializer = get(),
                    tracker = get(),
                    socket = get(),
                    loadStatusManager = get(),
                    communicationPing = get(),
                    debugLogsDumper = get(),
                    serversManager = get(),
                    unreadCounter = get(),
                    negativeInfoCachePolicy = get(),
                    imageDownloader = get(),
                    messageFactory = get(),
                    voteUseCase = get(),
                    ratingHandler = get(),
                    ticketsHandler = get(),
                    openKbArticleUseCase = get(),
                    preferencesStorage = get()
                )
            }
            factory {
                // Needs only the converter, so this is the cheapest factory here to resolve.
                HCPreChatViewModel(viewConverter = get())
            }
            factory {
                SyneVikMainViewModel(
                    kbRepository = get(),
                    kbQuestionRepository = get(),
                    userManager = get(),
                    launchConfig = get(),
                    jsonDeserializer = get(),
                    communicationPing = get(),
                    debugLogsDumper = get(),
                    applicationLifecycle = get(),
                    tracker = get()
                )
            }
            factory {
                HcKbArticleViewModel(
                    kbRepository = get(),
                    kbQuestionRepository = get(),
                    launchConfig = get(),
                    api = get(),
                    messagesListener = get(),
                    imageDownloader = get(),
                    messageFactory = get(),
                    openKbArticleUseCase = get()
                )
            }
            factory {
                HcKbCategoriesViewModel(
                    kbRepository = get(),
                    kbQuestionRepository = get(),
                    openKbArticleUseCase = get()
                )
            }
            factory {
                HcKbCategoryDetailsViewModel(
                    kbRepository = get(),
                    kbQuestionRepository = get(),
                    openKbArticleUseCase = get()
                )
            }
            factory {
                // dataSource and baseHandler are also resolved by type only. Registering a second
                // definition of the same type without a qualifier makes the match ambiguous.
                HcKbBaseArticleViewModel(
                    dynamicUrlsDetector = get(),
                    tracker = get(),
                    api = get(),
                    dataSource = get(),
                    baseHandler = get()
                )
            }
            factory {
                // maxFilesCount and supportedMimeTypes come from the graph too, so the limit and
                // the allowed types are whatever values are registered there. A separate
                // definition must exist for each.
                PhotoVideoPickerViewModel(
                    maxFilesCount = get(),
                    supportedMimeTypes = get(),
                    tracker = get(),
                    filesStorage = get()
                )
            }
            factory {
                // parseUrl is injected, so parsing behaviour is set by its registered definition.
                HcParseUrlViewModel(
                    parseUrl = get(),
                    api = get(),
                    tracker = get(),
                    kbDynamicLink = get()
                )
            }
            factory {
                HcKbAuthenticationViewModel(
                    linksHandler = get(),
                    kbAuthRepository = get(),
                    tracker = get()
                )
            }
        }
    }
}
