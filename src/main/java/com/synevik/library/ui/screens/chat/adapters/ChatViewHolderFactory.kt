/*
 * Builds RecyclerView holders for chat messages and pre-creates them into a shared pool.
 * createViewHolder decodes the view type into MessageTypes and inflates an outer layout chosen by
 * side or alignment. It nests a type-specific layout inside that layout and wraps the result in a
 * content, system or progress holder. The theme controller must be set before the first holder is
 * built. initViewPool creates the pool once, then has it prefetch holders for each message type
 * through the same creation path.
 */
package com.synevik.library.ui.screens.chat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageTypes
import com.synevik.library.ui.screens.chat.adapters.helpers.RtlController
import com.synevik.library.ui.screens.chat.adapters.holders.ContentHolder
import com.synevik.library.ui.screens.chat.adapters.holders.ProgressHolder
import com.synevik.library.ui.screens.chat.adapters.holders.SystemHolder
import com.synevik.library.utils.recycler_view.HolderPrefetcher
import com.synevik.library.utils.recycler_view.PrefetchRecycledViewPool
import com.synevik.library.utils.theme_controller.ThemeController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatViewHolderFactory(private val listener: MessagesListener) : CoroutineScope {

    private lateinit var themeController: ThemeController

    private lateinit var layoutsRtlController: RtlController
    /**
     * Assigned only by initViewPool; reading it before that call throws.
     */
    lateinit var viewPool: PrefetchRecycledViewPool
        private set
    private lateinit var inflater: LayoutInflater

    /**
     * A new SupervisorJob is built on every access, so coroutines launched from here share no job,
     * and one failing does not cancel another.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    /**
     * Returns the listener's isAtBottom value as it stands at each read.
     */
    val hasMoreMessages: Boolean
        get() = listener.isAtBottom

    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        ensureInitialized(parent)
        val messageTypes = MessageTypes.fromCode(viewType)

        val itemView = createItemView(parent, messageTypes)
        val isCustomer = messageTypes.isCustomer
        val isContent = messageTypes.isTextType ||
                messageTypes.isVideoType ||
                messageTypes.isImageType ||
                messageTypes.isFileType ||
                messageTypes.isKbType ||
                messageTypes.isLocationType

        // Content is tested first, so a type flagged as both content and system still gets a
        // ContentHolder. Any type that is neither content nor system gets a ProgressHolder.
        return if (isContent) {
            ContentHolder(itemView, themeController, isCustomer, listener)
        } else if (messageTypes.isSystem) {
            SystemHolder(itemView, themeController, listener)
        } else {
            ProgressHolder(itemView, themeController)
        }
    }

    fun initViewPool(context: Context) {
        // Later calls keep the existing pool but still start another prefetch pass.
        if (!::viewPool.isInitialized) {
            val pool = PrefetchRecycledViewPool(context, this)
            pool.prepare()
            viewPool = pool
        }
        prefetchItems(viewPool)
    }

    // Warms up the pool with holders for every message type
    private fun prefetchItems(prefetcher: HolderPrefetcher) {
        // NONE is skipped, and the remaining types are prefetched one after another in enum order
        // inside a single coroutine. withContext keeps holder creation on the Main dispatcher.
        launch {
            val list = MessageTypes.values()
                .filter {
                    it != MessageTypes.NONE
                }
            list.forEach {
                prefetcher.prefetch(
                    holderType = it.code,
                    spanSize = getSpanSize(it),
                    onPrefetch = { parent, viewType ->
                        withContext(coroutineContext) {
                            createViewHolder(parent, viewType)
                        }
                    }
                )
            }
        }
    }

    private fun ensureInitialized(parent: ViewGroup) {
        if (!::layoutsRtlController.isInitialized) {
            // The RTL flag and the inflater both come from the first parent seen and are reused
            // for every later holder.
            val isRtl = parent.context.resources.getBoolean(R.bool.hc_is_rtl)
            layoutsRtlController = RtlController(isRtl)
        }
        if (!::inflater.isInitialized) {
            inflater = LayoutInflater.from(parent.context)
        }
    }

    private fun getSpanSize(type: MessageTypes): Int = when (type) {
        // This value is passed to the pool as spanSize: 30 for the two text types and 2 for every
        // other type.
        MessageTypes.TEXT_CUSTOMER, MessageTypes.TEXT_AGENT -> 30
        else -> 2
    }

    private fun createItemView(parent: ViewGroup, messageType: MessageTypes): View {
        // Agent and customer messages pick a layout by side, with getLayoutForSide receiving true
        // for agents; any other type picks a layout by alignment.
        val alignmentContainerView = if (messageType.isAgent || messageType.isCustomer) {
            val layoutResId = layoutsRtlController.getLayoutForSide(messageType.isAgent)
            inflater.inflate(layoutResId, parent, false)
        } else {
            val layoutResId = layoutsRtlController.getLayoutForAlignment(messageType)
            inflater.inflate(layoutResId, parent, false)
        }

        // The typed view is skipped only for types that are both loading and system. A container
        // without R.id.hc_content_container is returned with no typed view.
        if (!(messageType.isLoading && messageType.isSystem)) {
            val layoutResId = layoutsRtlController.getLayoutForType(messageType)
            val frameLayout =
                alignmentContainerView.findViewById<FrameLayout>(R.id.hc_content_container)
            frameLayout?.let {
                // Inflating against frameLayout gives the typed view that container's layout
                // params, and attachToRoot false leaves the explicit addView as the only attach.
                val typedView = inflater.inflate(layoutResId, frameLayout, false)
                frameLayout.addView(typedView)
            }
        }

        return alignmentContainerView
    }

    /**
     * Must be called before the first createViewHolder or prefetch, because every holder reads
     * this lateinit field.
     */
    fun setThemeController(themeController: ThemeController) {
        this.themeController = themeController
    }

}
