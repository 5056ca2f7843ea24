// View accessors of layout activity_validate_phone_number, in the form kotlin-android-extensions generated them.
package kotlinx.android.synthetic.main.activity_validate_phone_number

import android.app.Activity
import android.view.View
import android.widget.TextView
import co.lanvabex.R

/**
 * The four code digits and the keypad keys below are each found by id on every read, so code that
 * walks all keys, for example to attach a click listener to each of the eleven, does eleven
 * separate tree searches.
 */
val Activity.codeDigit1: TextView get() = findViewById(R.id.codeDigit1)
val Activity.codeDigit2: TextView get() = findViewById(R.id.codeDigit2)
val Activity.codeDigit3: TextView get() = findViewById(R.id.codeDigit3)
val Activity.codeDigit4: TextView get() = findViewById(R.id.codeDigit4)
val Activity.numPad0: View get() = findViewById(R.id.numPad0)
val Activity.numPad1: View get() = findViewById(R.id.numPad1)
val Activity.numPad2: View get() = findViewById(R.id.numPad2)
val Activity.numPad3: View get() = findViewById(R.id.numPad3)
val Activity.numPad4: View get() = findViewById(R.id.numPad4)
val Activity.numPad5: View get() = findViewById(R.id.numPad5)
val Activity.numPad6: View get() = findViewById(R.id.numPad6)
val Activity.numPad7: View get() = findViewById(R.id.numPad7)
val Activity.numPad8: View get() = findViewById(R.id.numPad8)
val Activity.numPad9: View get() = findViewById(R.id.numPad9)
/**
 * The delete key is typed only as View, so any widget class the layout uses for it passes the
 * cast.
 */
val Activity.numPadDel: View get() = findViewById(R.id.numPadDel)
/**
 * These are typed TextView, so the layout's view under each id must be a TextView or a subclass,
 * or the read throws ClassCastException.
 */
val Activity.smsCodeContactUs: TextView get() = findViewById(R.id.smsCodeContactUs)
val Activity.smsCodeResendButton: TextView get() = findViewById(R.id.smsCodeResendButton)
val Activity.switchLoginMethod: View get() = findViewById(R.id.switchLoginMethod)
val Activity.verificationPhone: TextView get() = findViewById(R.id.verificationPhone)
