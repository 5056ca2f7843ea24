/*
 * Loads map tags for the feed's around-me view in two ways: one radius request around the user's
 * last known location that fills a preview LiveData, and a paged rectangle request that builds up
 * tags in a BehaviorSubject. Rectangle loads chain page after page, 100 ms apart, until a page
 * comes back empty. loadedMapBounds grows to the union of every rectangle started, so an area
 * already covered is not fetched again. All subscriptions share one CompositeDisposable, which is
 * disposed in onCleared.
 */
package co.lanvabex.sequences.feed.view_models

import android.content.Context
import android.location.Location

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.lanvabex.managers.LocationManager
import co.lanvabex.managers.RESTManager
import co.lanvabex.models.MapTag

import com.mapbox.mapboxsdk.geometry.LatLngBounds

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

import java.util.LinkedList
import java.util.Queue

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedAroundMeViewModel(private val context: Context, private val lifecycleOwner: LifecycleOwner) : ViewModel()
{
    val isLoadingTagsInRadius       = MutableLiveData<Boolean>()
    val aroundMeTagsPreview         = MutableLiveData<List<MapTag>>()
    /**
     * Starts as an empty list so its value is set before the first page arrives; each page emits a
     * new list rather than changing the old one.
     */
    val aroundMeTags                = BehaviorSubject.createDefault<MutableList<MapTag>>(mutableListOf())
    val selectedCluster             = MutableLiveData<List<MapTag>>()

    /**
     * Set when a rectangle load starts and cleared when a page comes back empty.
     */
    internal var isRunningTagLoad   = false

    /**
     * Page number of the latest rectangle request; -1 means none has started.
     */
    private var lastLoadedRectPage  = -1
    internal lateinit var loadedMapBounds: LatLngBounds
    private var rectLoadQueue: Queue<LatLngBounds> = LinkedList<LatLngBounds>()

    private val disposableSubscription = CompositeDisposable()

    fun addTagLoadToQueue(bounds: LatLngBounds)
    {
        // Clearing before adding leaves only the newest bounds, which is removed at once, so each
        // call starts a page-0 load for exactly these bounds.
        rectLoadQueue.clear()
        rectLoadQueue.add(bounds)

        startLoadingTagsInRect(rectLoadQueue.remove())
    }

    fun loadTagsAroundMe(completion: ((List<MapTag>?) -> Unit)? = null)
    {
        isLoadingTagsInRadius.value = true
        // onNext passes the possibly null tag list to completion and ends the loading flag;
        // onError passes null to completion instead.
        this.disposableSubscription.add(
            RESTManager.instance.getTagsInRadius(LocationManager.instance.lastUserLocation.value as Location)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    completion?.let { completion -> completion(null) }
                    isLoadingTagsInRadius.value = false
                },
                onComplete = { isLoadingTagsInRadius.value = false },
                onNext  = {
                    it.value?.let { tags -> aroundMeTagsPreview.value = tags }
                    completion?.let { completion -> completion(it.value) }
                    isLoadingTagsInRadius.value = false
                }))
    }

    override fun onCleared() {
        super.onCleared()
        this.disposableSubscription.dispose()
    }

    fun startLoadingTagsInRect(bounds: LatLngBounds, page: Int = 0)
    {
        // Only page 0 or the page right after lastLoadedRectPage goes ahead; e.g. after page 2 was
        // requested, a call for page 3 runs but one for page 5 is dropped.
        if (page == 0 || page == lastLoadedRectPage + 1)
        {
            // Make sure we haven't already done this radius
            if (page == 0 && this::loadedMapBounds.isInitialized && loadedMapBounds.contains(bounds)) { return }

            // On the first page, extend loadedMapBounds with the new bounds
            if (page == 0) loadedMapBounds = if (this::loadedMapBounds.isInitialized) loadedMapBounds.union(bounds) else bounds
            lastLoadedRectPage = page

            this.isRunningTagLoad = true
            disposableSubscription.add(
            RESTManager.instance.getTagsInRect(bounds.northEast, bounds.southWest, page)
                .subscribeBy(
                    onError = { it.printStackTrace() },
                    onNext  = {
                        val loadedTags = aroundMeTags.value?.toMutableList() ?: mutableListOf()
                        it.value?.let {
                            if (it.isNotEmpty()) {
                                loadedTags.addAll(it)
                                // Old tags come first in loadedTags, so distinctBy keeps the
                                // existing entry when a fetched tag repeats an id.
                                aroundMeTags.onNext(loadedTags.distinctBy { it.id }.toMutableList())

                                // Wait 100ms before loading the next page
                                GlobalScope.launch {
                                    kotlinx.coroutines.delay(100)
                                    // Passes the same bounds with the next page number, which
                                    // satisfies the lastLoadedRectPage + 1 check above.
                                    startLoadingTagsInRect(bounds, page + 1)
                                }
                            }
                            else isRunningTagLoad = false
                        }
                    }))
        }
    }
}
