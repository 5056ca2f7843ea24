// View accessors of layout fragment_search, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.fragment_search

import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R

/**
 * view!! throws NullPointerException when the fragment has no view, that is, before onCreateView
 * returns or after onDestroyView; while the view exists, each read repeats the id search.
 */
val Fragment.cancelSearch: View get() = view!!.findViewById(R.id.cancelSearch)
val Fragment.navBack: View get() = view!!.findViewById(R.id.navBack)
/**
 * This is the AndroidX SearchView, not android.widget.SearchView, and the layout must use that
 * class.
 */
val Fragment.searchField: SearchView get() = view!!.findViewById(R.id.searchField)
val Fragment.searchFilterSegment: RadioGroup get() = view!!.findViewById(R.id.searchFilterSegment)
val Fragment.searchResultsRecycler: RecyclerView get() = view!!.findViewById(R.id.searchResultsRecycler)
