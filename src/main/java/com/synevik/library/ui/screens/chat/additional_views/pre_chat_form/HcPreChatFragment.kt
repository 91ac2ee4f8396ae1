/*
 * One fragment serves two modes, chosen by a boolean argument that its two factory methods set:
 * the pre-chat form, or the list of departments. In department mode it observes the view model's
 * list, adds one button per department and reports the choice to the parent fragment, which must
 * implement Listener. In form mode it builds one input per form item. On submit it copies the
 * inputs back into the items, checks the required fields and builds an HCUser from the name, email
 * and phone items.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.synevik.library.R
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Over the chat: the pre-chat form (who the customer is) or the choice of a department. */
internal class HcPreChatFragment : Fragment() {

    interface Listener {
        fun onPreChatCompleted(user: HCUser, message: String?)
        fun onDepartmentSelected(message: String?)
    }

    private val viewModel: HCPreChatViewModel by viewModel()
    /**
     * Resolved on each use; if the parent fragment does not implement Listener, every report is
     * dropped.
     */
    private val listener get() = parentFragment as? Listener
    /**
     * Missing arguments read as false, so an instance without arguments shows the form.
     */
    private val isDepartments get() = arguments?.getBoolean(ARG_DEPARTMENTS) == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hc_pre_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fields = view.findViewById<LinearLayout>(R.id.hc_pre_chat_fields)
        val title = view.findViewById<TextView>(R.id.hc_pre_chat_title)
        val submit = view.findViewById<Button>(R.id.hc_pre_chat_submit)
        if (isDepartments) {
            title.setText(R.string.hc_departments_title)
            submit.visibility = View.GONE
            viewModel.departmentsLiveData.observe(viewLifecycleOwner) { departments ->
                fields.removeAllViews()
                departments.forEach { department ->
                    fields.addView(Button(requireContext()).apply {
                        text = department.name
                        // The department id is passed as the message string; for example, id 7 is
                        // reported as "7".
                        setOnClickListener { listener?.onDepartmentSelected(department.id.toString()) }
                    })
                }
                // With no departments, which includes a failed load, it reports null at once, so
                // the screen does not stay empty.
                if (departments.isEmpty()) listener?.onDepartmentSelected(null)
            }
            viewModel.loadDepartments()
        } else {
            title.setText(R.string.hc_pre_chat_title)
            val items = viewModel.formItems()
            // inputs keeps the same order as items, which submit relies on when it pairs them with
            // zip.
            val inputs = items.map { item -> addField(fields, item) }
            submit.setOnClickListener { submit(items, inputs) }
        }
    }

    private fun addField(parent: LinearLayout, item: PreChatItem): View {
        // A GDPR checkbox item becomes a CheckBox; every other type becomes an EditText prefilled
        // with the field's current value.
        val view = if (item.type == PreChatItem.Type.GDPR_CHECKBOX) {
            CheckBox(requireContext()).apply { text = item.text }
        } else {
            EditText(requireContext()).apply {
                hint = item.text ?: item.fieldName
                setText(item.field.value)
                inputType = when (item.type) {
                    PreChatItem.Type.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    PreChatItem.Type.PHONE -> InputType.TYPE_CLASS_PHONE
                    else -> InputType.TYPE_CLASS_TEXT
                }
            }
        }
        parent.addView(view)
        return view
    }

    /** A required field left empty (or an unchecked required box) is marked and nothing is sent. */
    private fun submit(items: List<PreChatItem>, inputs: List<View>) {
        var missing = false
        // Every item's value is overwritten even when validation fails, so the items keep what was
        // entered.
        items.zip(inputs).forEach { (item, input) ->
            item.field.value = when (input) {
                is CheckBox -> if (input.isChecked) "true" else null
                is EditText -> input.text.toString().trim().takeIf { it.isNotEmpty() }
                else -> null
            }
            // The loop does not stop at the first gap, so every empty required EditText shows its
            // error at once; a required checkbox is marked missing but gets no error text.
            if (item.field.isRequired && item.field.value == null) {
                missing = true
                (input as? EditText)?.error = getString(R.string.hc_field_required)
            }
        }
        if (missing) return
        // Finds the first item of a type, and of that field name when one is given; the name
        // prefers a TEXT field named "name" and otherwise takes the first TEXT field.
        fun value(type: PreChatItem.Type, name: String? = null) =
            items.firstOrNull { it.type == type && (name == null || it.fieldName == name) }?.field?.value
        val user = HCUser(
            name = value(PreChatItem.Type.TEXT, "name") ?: value(PreChatItem.Type.TEXT),
            email = value(PreChatItem.Type.EMAIL),
            phone = value(PreChatItem.Type.PHONE)
        )
        listener?.onPreChatCompleted(user, null)
    }

    companion object {
        private const val ARG_DEPARTMENTS = "departments"

        fun newPreChatInstance() = HcPreChatFragment().apply { arguments = bundleOf(ARG_DEPARTMENTS to false) }

        fun newDepartmentsInstance() = HcPreChatFragment().apply { arguments = bundleOf(ARG_DEPARTMENTS to true) }
    }
}
