// View accessors of layout tfsdkui_fragment_tone_player, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.tfsdkui_fragment_tone_player

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garlator.tfsdkui.R

/**
 * The ids come from the SDK's own R. getView() is already set when onViewCreated runs, so reads
 * from then until onDestroyView find the view instead of failing at the !!.
 */
val Fragment.heardBtn: View get() = view!!.findViewById(R.id.heardBtn)
val Fragment.btnBack: View get() = view!!.findViewById(R.id.btnBack)
val Fragment.tvProgressTest: TextView get() = view!!.findViewById(R.id.tvProgressTest)
val Fragment.tvFeedback: TextView get() = view!!.findViewById(R.id.tvFeedback)
val Fragment.tvInstruction: TextView get() = view!!.findViewById(R.id.tvInstruction)
