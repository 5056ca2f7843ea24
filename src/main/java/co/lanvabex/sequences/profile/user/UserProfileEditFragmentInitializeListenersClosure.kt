/*
 * Observes the edited user and, on each emission, rebuilds the edit screen and its change
 * tracking. It resets the fragment's editing subscriptions, hides the loading spinner, and fills
 * the avatar, username, badge and six text fields from the user. It then subscribes to text
 * changes of those six fields. Each subscription compares the field's text with the view model's
 * current user and sets fragment.profileEdited when they differ.
 */
package co.lanvabex.sequences.profile.user

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import co.lanvabex.R
import co.lanvabex.global.GlideApp
import co.lanvabex.global.utilities.Utilities
import co.lanvabex.models.User

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class UserProfileEditFragmentInitializeListenersClosure(val fragment: UserProfileEditFragment) : Observer<User> {

    override fun onChanged(user: User) {
        // Disposing the old container drops the text watchers from any earlier emission, so only
        // one set runs. A fresh container is needed because RxJava disposes anything later added
        // to a disposed CompositeDisposable.
        fragment.editingStateSubscription.dispose()
        fragment.editingStateSubscription = CompositeDisposable()

        fragment.view!!.findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE

        //set avatar
        val avatarImage = fragment.view!!.findViewById<ImageView>(R.id.avatarImage)
        // With the memory cache skipped and DiskCacheStrategy.ALL, each load comes from the disk
        // cache or the network, not from memory.
        GlideApp.with(fragment.context!!)
            .load(user.profile?.urlAvatarImage)
            .placeholder(R.drawable.gradient_gray)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .transition(DrawableTransitionOptions.withCrossFade(Utilities.glideCrossfadeBuilder))
            .into(avatarImage)

        //prefill username
        fragment.view!!.findViewById<TextView>(R.id.username).text = user.username ?: ""

        //update user badge
        if (user.isOfficial) {
            // Official takes precedence, so a user who is both official and top shows only the
            // official badge.
            fragment.view!!.findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_official_small)
        } else if (user.isTopUser) {
            fragment.view!!.findViewById<ImageView>(R.id.userBadge).setImageResource(R.drawable.user_badge_top_small)
        } else {
            // With neither flag set, the badge view is hidden instead of given an image.
            fragment.view!!.findViewById<ImageView>(R.id.userBadge).visibility = View.GONE
        }

        //populate data
        fragment.view!!.findViewById<EditText>(R.id.textStatus).setText(user.profile?.metaStatus ?: "")
        // Null values become empty strings, so the change checks below count null and "" as the
        // same unchanged value.
        fragment.view!!.findViewById<EditText>(R.id.textBio).setText(user.profile?.metaBio ?: "")
        fragment.view!!.findViewById<EditText>(R.id.textFirstname).setText(user.profile?.firstName ?: "")
        fragment.view!!.findViewById<EditText>(R.id.textLastname).setText(user.profile?.lastName ?: "")
        fragment.view!!.findViewById<EditText>(R.id.textEmail).setText(user.email ?: "")
        fragment.view!!.findViewById<EditText>(R.id.textInstagram).setText(user.profile?.metaSocialInstagram ?: "")

        //listen for changes
        RxTextView
            .textChanges(fragment.view!!.findViewById(R.id.textStatus))
            .subscribe { newStatus ->
                fragment.viewModel.user.value?.profile?.let {
                    // textChanges emits the current text right away on subscribe. Because the
                    // field was just filled from the same value, that first emission does not flag
                    // an edit. For example, a null metaStatus shows "" and compares equal to "".
                    // Typing "a" gives "a" != "", which sets profileEdited.
                    if ((it.metaStatus ?: "") != newStatus.toString())
                        fragment.profileEdited = true
                }
            }
            .addTo(fragment.editingStateSubscription)

        RxTextView
            .textChanges(fragment.view!!.findViewById(R.id.textBio))
            .subscribe { newBio ->
                fragment.viewModel.user.value?.profile?.let {
                    // The comparison uses the view model's current user, not the user passed to
                    // onChanged. If the profile is null, this field never flags an edit.
                    if ((it.metaBio ?: "") != newBio.toString())
                        fragment.profileEdited = true
                }
            }
            .addTo(fragment.editingStateSubscription)

        RxTextView
            .textChanges(fragment.view!!.findViewById(R.id.textFirstname))
            .subscribe { newFirstName ->
                fragment.viewModel.user.value?.profile?.let {
                    // The flag is only ever set to true here. Retyping the original value does not
                    // clear it.
                    if ((it.firstName ?: "") != newFirstName.toString())
                        fragment.profileEdited = true
                }
            }
            .addTo(fragment.editingStateSubscription)

        RxTextView
            .textChanges(fragment.view!!.findViewById(R.id.textLastname))
            .subscribe { newLastName ->
                fragment.viewModel.user.value?.profile?.let {
                    if ((it.lastName ?: "") != newLastName.toString())
                        fragment.profileEdited = true
                }
            }
            .addTo(fragment.editingStateSubscription)

        RxTextView
            .textChanges(fragment.view!!.findViewById(R.id.textEmail))
            .subscribe { newEmail ->
                fragment.viewModel.user.value?.let {
                    // Email lives on the user itself, so this check still works when the profile
                    // is null.
                    if ((it.email ?: "") != newEmail.toString())
                        fragment.profileEdited = true
                }
            }
            .addTo(fragment.editingStateSubscription)

        RxTextView
            .textChanges(fragment.view!!.findViewById(R.id.textInstagram))
            .subscribe { newInstagram ->
                fragment.viewModel.user.value?.profile?.let {
                    // Like the other fields, any difference from the stored Instagram value, even
                    // only in whitespace, marks the profile as edited.
                    if ((it.metaSocialInstagram ?: "") != newInstagram.toString())
                        fragment.profileEdited = true
                }
            }
            .addTo(fragment.editingStateSubscription)
    }

}
