/*
 * Shows a bordered notice naming the language the content is currently in, with a chip for each
 * other language; tapping a chip passes that language to the caller's callback. The init block
 * inflates the layout into this view and looks up the icon, text and chip group. `applyTheme`
 * colours the text and draws the outline and the icon fill. `setLanguages` rebuilds the chips.
 * `chipTextColor` is the state these share: `applyTheme` writes it, and only `setLanguages` reads
 * it while creating chips. Chips built before a theme is applied keep the default colour, and a
 * later `applyTheme` does not recolour existing chips.
 */
package com.synevik.library.utils.views.missing_translation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.synevik.library.R
import com.synevik.library.ui.models.knowledge_base.KbConfigData
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.getColorCompat
import com.synevik.library.utils.theme_controller.HcColorDelegate
import com.synevik.library.utils.theme_controller.ThemeController

import top.defaults.drawabletoolbox.DrawableBuilder

internal class HcTranslationMissingMessage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ThemeController.Listener {
    /**
     * Holds the secondary colour computed from the chat background; it is read only when new chips
     * are inflated.
     */
    private var chipTextColor: Int = HcColorDelegate.DEFAULT_TEXT_COLOR

    private val iconView: ImageView
    private val currentLanguageView: TextView
    private val chipGroup: ChipGroup

    init {
        // Inflates the layout with this view as its parent, so the `findViewById` lookups below
        // can find the children; the lookups must come after this line.
        View.inflate(context, R.layout.layout_missing_translation_message, this)

        iconView = findViewById(R.id.missing_translation_icon)
        currentLanguageView = findViewById(R.id.missing_translation_text)
        chipGroup = findViewById(R.id.missing_translation_languages)

        initViews()
    }

    private fun initViews() {
    }

    override fun applyTheme(themeController: ThemeController) {
        val backgroundColor = themeController
            .getColor("chatArea.backgroundColor")
        // Gives the language text a colour that contrasts with the chat area background.
        currentLanguageView.setTextColor(backgroundColor.contrastTextColor())
        chipTextColor = themeController.getSecondaryColor(backgroundColor)

        with(context) {
            val borderColor = getColorCompat(R.color.missing_translation_accent)
            val cornerRadius = dpToPx(2)

            // Only the left corners get the rounding, and they use the same 2dp radius as the
            // outer border built below.
            iconView.background = DrawableBuilder()
                .rectangle()
                .topLeftRadius(cornerRadius)
                .bottomLeftRadius(cornerRadius)
                .solidColor(borderColor)
                .build()

            // Sets this view's own background to a 1dp outline in the accent colour with rounded
            // corners; no fill colour is set.
            background = DrawableBuilder()
                .rectangle()
                .cornerRadius(cornerRadius)
                .strokeWidth(dpToPx(1))
                .strokeColor(borderColor)
                .build()
        }
    }

    fun setCurrentLanguage(language: KbConfigData.Language) {
        // Puts the language name into the string resource template.
        val templateText = context.getString(R.string.missing_translation_current_language, language.name)
        currentLanguageView.text = templateText
    }

    fun setLanguages(
        languages: List<KbConfigData.Language>,
        onClick: (KbConfigData.Language) -> Unit
    ) {
        // Clears the old chips first, so repeated calls replace the set instead of adding to it;
        // an empty list leaves the group empty.
        chipGroup.removeAllViews()

        languages.forEach { language ->
            val chip = LayoutInflater.from(context)
                .inflate(R.layout.item_language_chip, chipGroup, false) as Chip
            chip.setText(language.name)
            // Each listener captures its own `language`, so every chip reports the language it was
            // built for.
            chip.setOnClickListener {
                onClick(language)
            }
            chip.setTextColor(chipTextColor)

            chipGroup.addView(chip)
        }
    }
}
