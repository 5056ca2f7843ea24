/*
 * Builds a searchable list of phone regions from libphonenumber's supported regions and shows each
 * region's country name and dialing code, marking one row as selected. Construction loads every
 * region into availableRegions, sorted by English country name, and copies them into
 * filteredRegions, the list the RecyclerView actually displays. The Filter narrows
 * availableRegions into a new filteredRegions and redraws the list. A row tap reports the region
 * to delegate and moves the selection indicator.
 */
package co.lanvabex.sequences.login.method

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

class LoginPhoneRegionSelectAdapter(private val context: Context, selectedISOCode: String? = null)
    : RecyclerView.Adapter<LoginPhoneRegionSelectAdapter.PhoneRegionViewHolder>(), Filterable {

    interface PhoneRegionItemClickListener {
        fun onRegionClicked(item: LoginPhoneRegionItem)
    }

    var delegate: PhoneRegionItemClickListener? = null
    /**
     * Replaced wholesale by publishResults, so holding a reference to this list can leave a caller
     * with stale data after a filter runs.
     */
    var filteredRegions = mutableListOf<LoginPhoneRegionItem>()
    var selectedRegion: LoginPhoneRegionItem? = null
    private var availableRegions: List<LoginPhoneRegionItem>

    inner class PhoneRegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val regionCountryName = itemView.findViewById<TextView>(R.id.regionCountryName)
        private val regionAreaCode = itemView.findViewById<TextView>(R.id.regionAreaCode)
        private val indicatorRegionSelected = itemView.findViewById<ImageView>(R.id.indicatorRegionSelected)

        init {
            itemView.setOnClickListener {
                // adapterPosition can be -1 while the layout is changing, and getOrNull turns that
                // into an ignored tap.
                val region = filteredRegions.getOrNull(adapterPosition) ?: return@setOnClickListener
                delegate?.onRegionClicked(region)
                // This runs before selectedRegion is reassigned, but the rebind happens later, so
                // both the old and new rows redraw against the new selection.
                notifyItemChanged(filteredRegions.indexOf(selectedRegion))
                selectedRegion = region
                notifyItemChanged(adapterPosition)
            }
        }

        fun bind(item: LoginPhoneRegionItem) {
            regionCountryName.text = item.countryName
            regionAreaCode.text = item.formattedAreaCode

            // Selection is matched by ISO code rather than object identity, so the indicator
            // survives a filter that rebuilds the list.
            indicatorRegionSelected.visibility =
                if (item.countryISO == selectedRegion?.countryISO)
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    data class LoginPhoneRegionItem(
        val countryISO: String,
        val countryName: String,
        val areaCode: Int
    ) {
        /**
         * For example, an areaCode of 44 gives "+44".
         */
        val formattedAreaCode: String by lazy {
            "+%d".format(areaCode)
        }
    }

    override fun getFilter(): Filter { return object : Filter() {

        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val results = FilterResults()
            val filteredData = mutableListOf<LoginPhoneRegionItem>()

            // With a null constraint, values stays null, and publishResults leaves the current
            // list untouched. An empty query restores every region.
            constraint?.let { charSequence ->
                val queryString = charSequence.toString().lowercase()

                if (queryString.isEmpty()) {
                    filteredData.addAll(availableRegions)
                } else {
                    // Matching is a case-insensitive substring test. "44" also matches a code such
                    // as 244, while "+44" matches no code because the digits are compared without
                    // the plus sign.
                    val filterResults = availableRegions.filter {
                        (it.countryISO.lowercase().contains(queryString) ||
                         it.areaCode.toString().contains(queryString) ||
                         it.countryName.lowercase().contains(queryString))
                    }

                    filteredData.addAll(filterResults)
                }

                results.values = filteredData
                results.count = filteredData.size
            }

            return results
        }

        /**
         * Swaps in the filtered list and redraws every row, since the new list can differ from the
         * old one in any position.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            results?.let {
                it.values?.let { filteredResults ->
                    filteredRegions = filteredResults as MutableList<LoginPhoneRegionItem>
                    notifyDataSetChanged()
                }
            }
        }

    } }

    override fun getItemCount(): Int {
        return filteredRegions.count()
    }

    override fun onBindViewHolder(holder: PhoneRegionViewHolder, position: Int) {
        holder.bind(filteredRegions[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneRegionViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_login_phone_region_select, parent, false)
        return PhoneRegionViewHolder(itemView)
    }

    init {
        val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.createInstance(context)
        // Locale built from the US language and the region code yields the English country name.
        // The list is sorted by that name after mapping.
        availableRegions = phoneNumberUtil.supportedRegions.map {
            val loginPhoneRegionItem = LoginPhoneRegionItem(
                it,
                Locale(Locale.US.language, it).displayCountry,
                phoneNumberUtil.getCountryCodeForRegion(it)
            )

            if (it == selectedISOCode) {
                selectedRegion = loginPhoneRegionItem
                delegate?.onRegionClicked(loginPhoneRegionItem)
            }

            loginPhoneRegionItem
        }
        .sortedBy { it.countryName }

        // Initially show all available regions
        filteredRegions.addAll(availableRegions)
    }
}
