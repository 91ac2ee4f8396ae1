/*
 * Renders tech (system event) messages as styled system lines. It reads the message's techType and
 * tech payload, resolves who acted via the customer agent repository, and fills a localized
 * template. Only the variable pieces, such as the status name, the user name and the rating text,
 * get the highlight font. When no template applies, parse falls back to a plain Text part holding
 * the raw text.
 */
package com.synevik.library.repository.models.mappers.messages.messages_text_parcer_strategy

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import androidx.core.content.res.ResourcesCompat
import com.synevik.library.R
import com.synevik.library.repository.storage.CustomerAgentRepositoryI
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.extensions.formatSpanned
import com.synevik.library.utils.isDebugMode
import io.noties.markwon.core.spans.CustomTypefaceSpan

internal class TechParserPlaceholderStrategy(
    private val context: Context,
    private val customerAgentRepository: CustomerAgentRepositoryI
) : SystemParserPlaceholderStrategyI {

    override var text: String = ""

    /**
     * Read from the repository on every access rather than cached, so each parse sees the current
     * agent id.
     */
    private val customerAgentId: Int?
        get() = customerAgentRepository.getAgentId()

    override fun parse(
        role: MessageModel.From,
        text: String,
        currentMessage: MessageModel?
    ): List<MessagePart> {
        // Tech rendering needs the message's tech payload, so without a message nothing is
        // produced and text keeps its previous value.
        val message = currentMessage ?: return emptyList()

        this.text = text

        val result = buildStatusText(context, message, customerAgentId, message.agentId()?.let { customerAgentRepository.getUser(it) })
        // A null result means no template matched. Examples are an unknown techType outside debug
        // mode, or a status change with neither a user name nor a status code.
        return if (result == null) listOf(MessagePart.Text(text)) else listOf(MessagePart.System(result))
    }

    private fun buildStatusText(
        context: Context,
        model: MessageModel,
        customerAgentId: Int?,
        user: HcUserModel?
    ): CharSequence? {
        // A message without a techType is never rendered as a system line.
        val techType = model.techType() ?: return null
        val tech = model.tech()
        val techId = tech?.techId()

        // When the tech id matches the current agent id, the hc_current_agent_name string is
        // shown. A missing tech id matches no agent.
        val techUsername = pickName(
            customerAgentId, techId, context.getString(R.string.hc_current_agent_name), tech?.techName(), user?.name()
        )
        val rating = tech?.rating()
        val ratingScale = tech?.ratingScale()
        val statusCode = tech?.statusCode()

        return buildSystemMessage(context, techType, techUsername, rating, ratingScale, statusCode)
    }

    private fun buildSystemMessage(
        context: Context,
        techType: String,
        techUsername: String?,
        rating: Int?,
        ratingScale: Int?,
        statusCode: Int?
    ): CharSequence? {
        // The font may be null. In that case applyTypeface leaves the text unstyled.
        val typeface = ResourcesCompat.getFont(context, R.font.hc_highlight_font)

        // Three techType values have templates. Any other value shows the raw techType only in
        // debug mode and is otherwise null.
        return when (techType) {
            // Apply font to variable text, keep template text without font
            "chat_status_changed" -> {
                if (techUsername != null) {
                    // Codes 1 to 4 index the status array, so only these get the "changed to … by"
                    // wording. Any other code, including null, falls back to naming just the user.
                    if (statusCode == 1 || statusCode == 2 || statusCode == 3 || statusCode == 4) {
                        formatSpanned(
                            context, R.string.hc_chat_status_changed_to_by,
                            applyTypeface(getArrayItem(context, statusCode!!), typeface),
                            applyTypeface(techUsername, typeface)
                        )
                    } else {
                        formatSpanned(
                            context, R.string.hc_chat_status_changed_by,
                            applyTypeface(techUsername, typeface)
                        )
                    }
                } else if (statusCode != null) {
                    formatSpanned(
                        context, R.string.hc_chat_status_changed_to,
                        applyTypeface(getArrayItem(context, statusCode), typeface)
                    )
                } else {
                    null
                }
            }
            // Apply font to variable text, keep template text without font
            "set_rating" -> {
                // On a 5-point scale, ratings are stored in steps of ten: 30 maps to the "ok"
                // label. On any other scale, the values 1 to 3 map to bad, ok and great. Values
                // outside these sets are shown as their number.
                val ratingText = when (ratingScale) {
                    5 -> when (rating) {
                        10 -> context.getString(R.string.hc_rating_terrible)
                        20 -> context.getString(R.string.hc_rating_bad)
                        30 -> context.getString(R.string.hc_rating_ok)
                        40 -> context.getString(R.string.hc_rating_good)
                        50 -> context.getString(R.string.hc_rating_great)
                        else -> rating.toString()
                    }
                    else -> when (rating) {
                        1 -> context.getString(R.string.hc_rating_bad)
                        2 -> context.getString(R.string.hc_rating_ok)
                        3 -> context.getString(R.string.hc_rating_great)
                        else -> rating.toString()
                    }
                }

                formatSpanned(
                    context, R.string.hc_rating_set,
                    applyTypeface(ratingText, typeface)
                )
            }
            "request_rating" -> formatSpanned(context, R.string.hc_rating_requested)
            else -> if (isDebugMode()) techType else null
        }
    }

    /**
     * Status codes are 1-based: code 1 reads array index 0. An index past the end yields an empty
     * string rather than an exception.
     */
    private fun getArrayItem(context: Context, position: Int): String =
        context.resources.getStringArray(R.array.hc_chat_statuses).getOrNull(position - 1) ?: ""

    /**
     * Comparing against customerAgentId also handles a null agent id. A non-null techId can never
     * equal null, so it falls to the name fallback.
     */
    private fun pickName(customerAgentId: Int?, techId: Int?, currentAgentText: String, techName: String?, customerName: String?) =
        when (techId) {
            null -> techName ?: customerName
            customerAgentId -> currentAgentText
            else -> techName ?: customerName
        }

    /**
     * The span covers the whole string. Because it is EXCLUSIVE_INCLUSIVE, text inserted at the
     * end also picks up the font.
     */
    private fun applyTypeface(text: String, typeface: Typeface?): SpannableString =
        SpannableString(text).apply {
            typeface?.let {
                setSpan(CustomTypefaceSpan.create(it), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
}
