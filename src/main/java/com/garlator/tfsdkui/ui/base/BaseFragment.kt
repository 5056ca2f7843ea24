package com.garlator.tfsdkui.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * Base of the SDK's screens: inflates [layoutId], shares one [viewModel] of [viewModelClass] with the other screens of
 * the host activity, and calls the hooks [prepare] (created), [observeViewModel] and [setupViews] (view created).
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    abstract val layoutId: Int

    abstract val viewModelClass: Class<VM>

    lateinit var viewModel: VM
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(viewModelClass)
        prepare()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupViews()
    }

    open fun prepare() {}

    open fun observeViewModel() {}

    open fun setupViews() {}

    fun navController(): NavController = NavHostFragment.findNavController(this)
}
