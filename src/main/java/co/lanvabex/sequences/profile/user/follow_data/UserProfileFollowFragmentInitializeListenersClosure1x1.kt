package co.lanvabex.sequences.profile.user.follow_data

import kotlin.reflect.KMutableProperty0

// Bound reference to the fragment's viewModel property
internal class UserProfileFollowFragmentInitializeListenersClosure1x1(fragment: UserProfileFollowFragment) :
    KMutableProperty0<UserProfileFollowViewModel> by fragment::viewModel
