package com.synevik.library.ui.screens.url

import android.content.Context
import com.synevik.library.base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.mappers.url.ParsedUrl
import com.synevik.library.utils.live_data.LiveEvent
import kotlinx.coroutines.launch

/** Asks the server what a tapped link points at: a knowledge-base article or an outside page. */
internal class HcParseUrlViewModel(context: Context, repository: Repository) : BaseViewModel(context, repository) {

    /** Cleared (null) by the screen once it opened the link, so a re-created screen doesn't open it again. */
    val parsedUrl = LiveEvent<ParsedUrl?>()

    /** A link the server can't tell (or an unreachable server) stays an outside page. */
    fun parse(url: String) {
        launch {
            parsedUrl.value = try {
                repository.parseUrl(url)
            } catch (e: Exception) {
                ParsedUrl.Other(url)
            }
        }
    }
}
