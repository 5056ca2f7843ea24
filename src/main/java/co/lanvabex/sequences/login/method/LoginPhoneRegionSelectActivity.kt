/*
 * Lets the user pick a phone region from a searchable list and hands the choice back through the
 * routing manager. The companion builds the route URL that opens the screen, carrying a
 * Base64-URL-encoded country code and a request code. onCreate reads the code back from the intent
 * to seed the adapter. Row taps store the item, search text filters the list, and the confirm
 * button returns the stored ISO code.
 */
package co.lanvabex.sequences.login.method

import android.graphics.Typeface
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lanvabex.R
import co.lanvabex.global.extensions.toBase64UrlEncoded
import co.lanvabex.managers.AppRoutingManager
import co.lanvabex.managers.RoutingScreen
import co.lanvabex.managers.RoutingScreenFactory
import kotlinx.android.synthetic.main.activity_phone_region_select.*

class LoginPhoneRegionSelectActivity: RoutingScreen() {

    private lateinit var areaCodesSelectAdapter: LoginPhoneRegionSelectAdapter
    // Holds the last region tapped in the list and stays null until the first tap.
    private var selectedRegion: LoginPhoneRegionSelectAdapter.LoginPhoneRegionItem? = null

    companion object: RoutingScreenFactory {

        override var screenClass: Class<*> = LoginPhoneRegionSelectActivity::class.java
        override var arguments: MutableList<Bundle>? = null
        override var fragmentContainerId: Int? = null
        override var urlHost: String = "loginSelectPhoneRegion"
        /**
         * The argument order matches getInitializationUrl: the encoded ISO code fills %s, then the
         * request code fills %d.
         */
        override var queryFormat: String? = "currentCountryISOCode=%s&r_Code=%d"

        /**
         * Fills queryFormat and appends it to getUrlBase() after a '?'. With request code 7 the
         * query ends in '&r_Code=7'. Returns an empty string if queryFormat is null.
         */
        fun getInitializationUrl(currentCountryISOCode: String, requestCode: Int): String {

            return queryFormat?.let {
                "${getUrlBase()}?" + String.format(
                        it,
                        currentCountryISOCode.toBase64UrlEncoded(),
                        requestCode
                )
            } ?: ""
        }

        /**
         * Matches the first key in queryFormat; onCreate reads the intent extra under this name.
         */
        const val keyCurrentISOCode = "currentCountryISOCode"
        const val keySelectedISOCode = "selectedISOCode"
    }

    override fun initializeFromArguments() {

        // Registers this screen with the routing manager, which regionConfirm later asks to return
        // the result.
        AppRoutingManager.instance.addNavigationStackInstance(this)
    }

    private fun initializeListeners() {

        regionSearchField.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting triggers nothing extra; returning true marks the event handled.
            override fun onQueryTextSubmit(query: String?): Boolean = true

            override fun onQueryTextChange(newText: String?): Boolean {
                // Runs the adapter's filter on every change to the text, so the list narrows as
                // the user types.
                areaCodesSelectAdapter.filter.filter(newText)
                return true
            }
        })

        regionConfirm.setOnClickListener {

            val bundle = Bundle()

            // With no tapped region the bundle stays empty but is still passed to
            // returnActivityResult.
            selectedRegion?.let { bundle.putString(keySelectedISOCode, it.countryISO) }

            AppRoutingManager.instance.returnActivityResult(bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Must come before any use of the synthetic view properties below, which look views up in
        // this layout.
        setContentView(R.layout.activity_phone_region_select)

        // Created before initializeListeners, so the lateinit adapter is set by the time the query
        // listener uses it.
        areaCodesSelectAdapter = LoginPhoneRegionSelectAdapter(this, intent.getStringExtra(keyCurrentISOCode))
        areaCodesSelectAdapter.delegate = (object : LoginPhoneRegionSelectAdapter.PhoneRegionItemClickListener {

            override fun onRegionClicked(item: LoginPhoneRegionSelectAdapter.LoginPhoneRegionItem) {
                selectedRegion = item
            }

        })

        areaCodesRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        areaCodesRecycler.adapter = areaCodesSelectAdapter

        //Search Bar Styling
        val myCustomFont = "fonts/helveticaneue_condensed_bold.otf"

        val myTypeface = Typeface.createFromAsset(
                assets,
                myCustomFont
        )
        // Reaches SearchView's inner text field and icons by their appcompat ids to apply the
        // custom font and primary color.
        val searchEditText =
                regionSearchField.findViewById(androidx.appcompat.R.id.search_src_text) as EditText
        searchEditText.typeface = myTypeface
        searchEditText.setHintTextColor(
                ContextCompat.getColor(
                        this,
                        co.lanvabex.R.color.colorPrimary
                )
        )
        searchEditText.setTextColor(
                ContextCompat.getColor(
                        this,
                        co.lanvabex.R.color.colorPrimary
                )
        )



        (regionSearchField.findViewById(androidx.appcompat.R.id.search_mag_icon) as ImageView)
                .setColorFilter(
                        ContextCompat.getColor(
                                this,
                                co.lanvabex.R.color.colorPrimary
                        )
                )

        (regionSearchField.findViewById(androidx.appcompat.R.id.search_close_btn) as ImageView)
                .setColorFilter(
                        ContextCompat.getColor(
                                this,
                                co.lanvabex.R.color.colorPrimary
                        )
                )

        initializeListeners()
    }
}
