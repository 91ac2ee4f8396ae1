/*
 * Takes the access key for a private knowledge-base category and puts that category in its place
 * once the key is accepted. initViews wires the toolbar, the key field and the sign-in button to
 * the view model. onBindLiveData watches signInResult, which drives both the error label and the
 * switch to the category. The category id comes only from the arguments that newInstance sets, so
 * a screen made without it has no arguments and requireArguments throws on success.
 */
package com.synevik.library.ui.screens.knowledge_base.restrictions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.base.BaseFragment
import com.synevik.library.ui.screens.knowledge_base.categories.details.HcKbCategoryDetailsFragment
import com.synevik.library.utils.views.kb_toolbar.HcToolbarSimple
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Asked before a private category: the access key; once signed in, the category replaces this screen. */
internal class HcKbAuthenticationFragment : BaseFragment() {

    private val viewModel: HcKbAuthenticationViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_hckb_authentication, container, false)

    override fun initViews() {
        val view = requireView()
        view.findViewById<HcToolbarSimple>(R.id.hckb_toolbar).apply {
            title = getString(R.string.hckb_title)
            // Back on the toolbar pops the parent's back stack, which returns to the screen that
            // opened this one.
            onHomeClick = { parentFragmentManager.popBackStack() }
            applyTheme(theme())
        }
        val secret = view.findViewById<EditText>(R.id.hckb_auth_secret)
        // The key is read when the button is pressed, so whatever is typed at that moment is sent,
        // an empty key included.
        view.findViewById<View>(R.id.hckb_auth_sign_in).setOnClickListener { viewModel.signIn(secret.text.toString()) }
        view.setBackgroundColor(theme().getColor("chatArea.backgroundColor"))
    }

    override fun onBindLiveData() {
        viewModel.signInResult.observe(viewLifecycleOwner) { signedIn ->
            requireView().findViewById<TextView>(R.id.hckb_auth_error).apply {
                isVisible = !signedIn
                setText(R.string.hckb_sign_in_failed)
            }
            // replace uses this fragment's own container id, so the category takes its place in
            // the same container without adding a back-stack entry.
            if (signedIn) {
                parentFragmentManager.beginTransaction()
                    .replace(id, HcKbCategoryDetailsFragment.newInstance(requireArguments().getInt(ARG_CATEGORY_ID)))
                    .commit()
            }
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"

        fun newInstance(categoryId: Int) = HcKbAuthenticationFragment().apply { arguments = bundleOf(ARG_CATEGORY_ID to categoryId) }
    }
}
