package com.synevik.library.di

import com.synevik.library.core.SyneVikViewModel
import com.synevik.library.ui.screens.chat.HcChatViewModel
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.HCPreChatViewModel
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
import org.koin.core.qualifier.named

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
            // One SDK view model for the whole process: SyneVik holds it, and socket and sender
            // events reach it wherever a call came from. Its get()s match the real constructor
            // by type; MessagesSender is registered under "hc_sdk". (The screens' view models
            // join this module with the screens.)
            single {
                SyneVikViewModel(
                    androidContext(),
                    get(),
                    get(named("hc_sdk")),
                    get(),
                    get()
                )
            }
            // The screens' view models, each with its real constructor.
            factory {
                HcChatViewModel(androidContext(), get(), get(), get(), get(named("hc_sdk")), get(), get(), get(), get(), get())
            }
            factory { HCPreChatViewModel(androidContext(), get()) }
            factory { SyneVikMainViewModel(get()) }
            factory { PhotoVideoPickerViewModel(androidContext(), get()) }
            // The knowledge-base screens' view models.
            factory { HcKbCategoriesViewModel(androidContext(), get()) }
            factory { HcKbCategoryDetailsViewModel(androidContext(), get()) }
            factory { HcKbBaseArticleViewModel(androidContext(), get()) }
            factory { HcKbArticleViewModel(androidContext(), get()) }
            factory { HcKbAuthenticationViewModel(androidContext(), get()) }
            factory { HcParseUrlViewModel(androidContext(), get()) }
        }
    }
}
