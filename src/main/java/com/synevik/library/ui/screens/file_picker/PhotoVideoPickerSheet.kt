/*
 * Shows a bottom sheet for picking media. The user can tap an item in a horizontal list loaded by
 * a view model, take a photo with the camera, or open a system image or document picker from an
 * optional menu passed in the arguments. Each successful pick goes through deliverUri, which hands
 * an SUri to the listener and dismisses the sheet. The view model's LoadingState drives the
 * placeholder and the list contents. The camera target URI is kept in a field and saved with the
 * instance state, so the TakePicture result can still reach it after a recreation.
 */
package com.synevik.library.ui.screens.file_picker

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.synevik.library.R
import com.synevik.library.databinding.FragmentHcBottomMediaPickerBinding
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.ui.models.PickerManager
import com.synevik.library.ui.screens.file_picker.adapters.MediaAdapter
import com.synevik.library.utils.bottom_menu.BottomMenuAdapter
import com.synevik.library.utils.bottom_menu.BottomMenuController
import com.synevik.library.utils.bottom_menu.BottomMenuDataItem
import com.synevik.library.utils.extensions.createTempUri
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.showToast
import com.synevik.library.utils.extensions.contrastTextColor
import com.synevik.library.utils.logger.SyneVikLogger
import com.synevik.library.utils.koinInstance
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.divider.MarginItemDecoration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import top.defaults.drawabletoolbox.DrawableBuilder

internal class PhotoVideoPickerSheet : BottomSheetDialogFragment(), KoinComponent {

    /**
     * Implemented by the parent fragment. onMediaPicked gets one URI per pick, and
     * onPickerDismissed fires on every dismissal.
     */
    interface Listener {
        fun onMediaPicked(uri: SUri)
        fun onPickerDismissed()
    }

    companion object {
        private const val ARG_MENU = "menu"
        private const val STATE_CAMERA_URI = "cameraUri"

        /**
         * The menu goes into the arguments Bundle, so it is still there after a recreation.
         * setupViews reads it, and hides the menu list when it is absent.
         */
        fun newInstance(menu: BottomMenuController.Menu): PhotoVideoPickerSheet =
            PhotoVideoPickerSheet().apply {
                arguments = bundleOf(ARG_MENU to menu)
            }
    }

    private val viewModel: PhotoVideoPickerViewModel by viewModel()
    private val themeController by inject<ThemeController>()

    private var binding: FragmentHcBottomMediaPickerBinding? = null
    /**
     * Held by the fragment rather than the view, so one adapter instance is reattached whenever
     * setupViews runs again on a new binding.
     */
    private val mediaAdapter by lazy { createMediaAdapter() }

    /**
     * Set in onCreate only when the parent fragment implements Listener, and cleared in
     * onDestroyView. While it is null, picks and dismissals reach no one.
     */
    private var listener: Listener? = null
    /**
     * Target for the camera capture. It is assigned on each camera tap and stays null if no
     * temporary file URI could be made.
     */
    private var cameraUri: Uri? = null

    /**
     * KoinComponent lookups in this class go to the container returned by koinInstance().
     */
    override fun getKoin(): Koin = koinInstance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Styling waits for the show event, when the dialog's design_bottom_sheet view can be
        // found.
        dialog.setOnShowListener { styleSheetDialog(it) }
        return dialog
    }

    /** Every dismissal, the one after a pick included, so a host gets onPickerDismissed after onMediaPicked. */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onPickerDismissed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHcBottomMediaPickerBinding.inflate(inflater, container, false)
        // binding is non-null from here until onDestroyView, and the !! uses elsewhere depend on
        // that window.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.HCLBottomSheetDialogFragmentStyle)
        // The camera's target outlives a recreation while the camera app is open.
        cameraUri = savedInstanceState?.getParcelable(STATE_CAMERA_URI)

        val parent = parentFragment
        // Only the parent fragment is checked. A hosting activity that implements Listener is not
        // picked up.
        if (parent is Listener) listener = parent
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CAMERA_URI, cameraUri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // Observed with viewLifecycleOwner, so state updates stop arriving once the view and its
        // binding are gone.
        viewModel.loadingState.observe(viewLifecycleOwner) { onLoadingStateChanged(it) }
        viewModel.load()
    }

    /**
     * Launchers are registered as field initializers, during construction, because the Activity
     * Result API requires registration before the fragment reaches the created state.
     */
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture(),
        ActivityResultCallback { isSuccessResult ->
            cameraUri?.let {
                // When the capture is cancelled or fails, nothing is delivered and the sheet stays
                // open.
                if (isSuccessResult) deliverUri(SUri(requireContext(), it))
            }
        }
    )

    private val pickImageLauncher = registerForActivityResult(
        StartActivityForResult(),
        ActivityResultCallback {
            // ACTION_PICK returns the chosen image's URI as the result Intent's data. A cancel or
            // a missing URI leaves the sheet open.
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.data?.let { uri -> deliverUri(SUri(requireContext(), uri)) }
            }
        }
    )

    private val openFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument(),
        ActivityResultCallback { uri ->
            uri?.let { deliverUri(SUri(requireContext(), uri)) }
        }
    )

    /**
     * dismiss() leads to onDismiss, so the host always sees onMediaPicked before
     * onPickerDismissed.
     */
    private fun deliverUri(uri: SUri) {
        listener?.onMediaPicked(uri)
        dismiss()
    }

    private fun createMediaAdapter() : MediaAdapter =
        MediaAdapter(
            themeController,
            object : MediaAdapter.Listener {
                // An item with a null uri is ignored, and the sheet stays open.
                override fun onMediaClick(item: MediaFile) =
                    item.uri?.let(::deliverUri) ?: Unit


                override fun onCameraClick() {
                    // The result is null when there is no pending path, when the fragment has no
                    // context, or when createTempUri returns null.
                    cameraUri = PickerManager.pendingCameraPath()?.let { context?.createTempUri(it) }
                    if (cameraUri == null) {
                        SyneVikLogger.error("HCLog", "Can't create a temp file for image capturing")
                    }
                    // Without a target URI the camera is not launched, and a toast is shown
                    // instead.
                    cameraUri?.let(takePictureLauncher::launch)
                        ?: requireContext().showToast(
                            message = R.string.hc_camera_temp_file_error,
                        )
                }
            }
        )


    private fun styleSheetDialog(dialog: DialogInterface) {
        val sheetDialog = dialog as BottomSheetDialog
        // If the container view is not found, the dialog keeps its default styling.
        val bottomSheet = sheetDialog
            .findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return

        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        // Matches the system navigation bar to the colour used for the sheet's media container
        // background.
        sheetDialog.window?.navigationBarColor = themeController.getColor("messageArea.messageMenuBackgroundColor")
    }



    /**
     * Loaded<*> carries untyped data, so the cast to List<MediaFile> is unchecked. An element of
     * another type would only fail where the adapter uses it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onLoadingStateChanged(state: LoadingState) {
        // The placeholder is hidden for every state except Loading, including Error, which then
        // shows an empty list.
        if (state !is LoadingState.Loading) binding!!.mediaPlaceholder.hide()

        when (state) {
            is LoadingState.Loading -> binding!!.mediaPlaceholder.showPlaceholderProgress()
            is LoadingState.Error -> mediaAdapter.setItems(emptyList())
            is LoadingState.Loaded<*> -> mediaAdapter.setItems(state.data as List<MediaFile>)
            else -> Unit
        }
    }

    private fun launchFilePicker() {
        try {
            val mimes = viewModel.config().fileMimeTypes
            openFileLauncher.launch(mimes?.toTypedArray() ?: arrayOf("*/*"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun launchImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "image/*"
        }
        pickImageLauncher.launch(intent)
    }

    private fun setupViews() {
        binding!!.apply {
            val cornerRadius = requireContext().dpToPx(12)
            mediaPlaceholder.applyTheme(themeController)
            mediaContainer.background = DrawableBuilder()
                .rectangle()
                .solidColor(themeController.getColor("messageArea.messageMenuBackgroundColor"))
                .cornerRadius(cornerRadius)
                .cornerRadius(cornerRadius)
                .build()
            // The title gets a text colour chosen to contrast with the menu background colour.
            titleView.setTextColor(
                themeController.getColor("messageArea.messageMenuBackgroundColor").contrastTextColor()
            )

            mediaList.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(true)
                adapter = mediaAdapter

                addItemDecoration(
                    MarginItemDecoration(
                        object : MarginItemDecoration.Listener {
                            // Every item gets a 12dp left margin, but only the last gets a right
                            // margin. With three items, positions 0, 1 and 2 each have 12dp on the
                            // left and position 2 also has 12dp on the right, so gaps and both
                            // ends are even.
                            override fun leftMargin(position: Int): Int {
                                return context.dpToPx(12)
                            }

                            override fun rightMargin(position: Int): Int {
                                val margin =
                                    if (position == mediaAdapter.itemCount - 1) context.dpToPx(12) else 0

                                return margin
                            }
                        }
                    )
                )
            }

            // In the dark theme the icons use a darkened menu background colour; otherwise they
            // use the theme's icon colour key.
            val menuIconColor = if (themeController.isDarkTheme()) {
                themeController.darken(
                    themeController.getColor("messageArea.messageMenuBackgroundColor")
                )
            } else {
                themeController.getColor("messageArea.messageMenuIconColor")
            }

            val menu = arguments?.getParcelable<Parcelable>(ARG_MENU) as? BottomMenuController.Menu
            val menuItems = menu?.items
            // The menu is shown only when the argument holds a Menu whose items are non-null.
            menuList.isVisible = menuItems != null

            if (menuList.isVisible) {
                menuList.apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = BottomMenuAdapter(
                        itemTintColor = menuIconColor,
                        titleColor = themeController.getColor("messageArea.messageMenuTextColor"),
                        titleFont = ResourcesCompat.getFont(requireContext(), R.font.hc_menu_font),
                        listener = object : BottomMenuAdapter.Listener {
                            override fun onItemClick(item: BottomMenuDataItem) {
                                // Actions other than the two picker actions do nothing here.
                                when (item.action) {
                                    BottomMenuDataItem.Action.OPEN_IMAGE_PICKER -> {
                                        launchImagePicker()
                                    }
                                    BottomMenuDataItem.Action.OPEN_FILE_PICKER -> {
                                        launchFilePicker()
                                    }
                                    else -> Unit
                                }
                            }
                        }
                    ).apply {
                        // menuItems is non-null at this point, because this block runs only when
                        // menuList was made visible for non-null items.
                        setItems(menuItems!!)
                    }
                }
            }
        }
    }
}
