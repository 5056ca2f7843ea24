// View accessors of layout activity_phone_region_select, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.activity_phone_region_select

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R

val Activity.areaCodesRecycler: RecyclerView get() = findViewById(R.id.areaCodesRecycler)
val Activity.regionConfirm: View get() = findViewById(R.id.regionConfirm)
val Activity.regionSearchField: SearchView get() = findViewById(R.id.regionSearchField)
