package co.lanvabex.sequences.profile.avatar_selection

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.sequences.profile.avatar_selection.adapters.AvatarSourcePresetsAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class AvatarSourcePresetsFragment : Fragment() {

    private lateinit var avatarPresetsRecycler: RecyclerView
    private lateinit var avatarPresetsAdapter: AvatarSourcePresetsAdapter
    /**
     * Must be set before onCreateView runs, or reading it throws. newInstance sets it directly
     * because it is not stored in the arguments Bundle.
     */
    lateinit var viewModel: AvatarSelectionViewModel

    private val disposableSubscription = CompositeDisposable()

    private fun initializePresetData() {
        // First register an observer for when the selected image changes
        disposableSubscription.add(
            viewModel.selectedImagePath
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { avatarPresetsAdapter.notifyDataSetChanged() }
        )
        // Load in the preset images so user can choose from them
        if (context != null && activity != null) {
            // Presets load only while attached to both a context and an activity.
            disposableSubscription.add(
                viewModel.getAvatarPresetImages()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { avatarPresets ->
                        // Remove the loading indicator once images are fully loaded
                        view?.findViewById<ProgressBar>(R.id.dataLoader)?.visibility = View.GONE
                        // Add preset items after they are fully loaded
                        avatarPresetsAdapter.addItems(*avatarPresets.toTypedArray())
                    }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_avatar_selection_presets, container, false)

        // Get the current device metrics for the adapter and the bottom padding
        val displayMetrics = DisplayMetrics()
        // Without an activity the metrics keep their default values.
        activity?.apply {
            windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        // Construct the recycler portion to display the list of available avatars
        this.avatarPresetsRecycler = view.findViewById(R.id.avatarPresetsRecycler)
        this.avatarPresetsAdapter = AvatarSourcePresetsAdapter(context!!, displayMetrics, viewModel)
        this.avatarPresetsRecycler.adapter = this.avatarPresetsAdapter
        val manager = GridLayoutManager(context!!, 4)
        manager.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
            // Each cell takes one of the four spans, giving four avatars per row.
            override fun getSpanSize(position: Int): Int = 1
        })
        // 80dp in pixels, e.g. density 2.0 gives 160px.
        this.avatarPresetsRecycler.setPadding(0, 0, 0, (80 * displayMetrics.density).toInt())
        this.avatarPresetsRecycler.clipToPadding = false // Lets the list scroll over the bottom padding so the end of the list stays reachable

        // Attach the grid layout manager
        this.avatarPresetsRecycler.layoutManager = manager

        this.initializePresetData()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once disposed, the composite disposes anything added later straight away, so no
        // subscription outlives the fragment.
        this.disposableSubscription.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Show loading indicator while images are loaded
        this.view!!.findViewById<ProgressBar>(R.id.dataLoader).visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(viewModel: AvatarSelectionViewModel): AvatarSourcePresetsFragment {
            val args = Bundle()
            val fragment = AvatarSourcePresetsFragment()
            fragment.viewModel = viewModel
            fragment.arguments = args
            return fragment
        }
    }
}
