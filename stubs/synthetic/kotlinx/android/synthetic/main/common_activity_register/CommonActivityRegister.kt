// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout common_activity_register.
package kotlinx.android.synthetic.main.common_activity_register

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zenrimex.cloud.juphooncommon.R

/**
 * Each access calls findViewById anew, while the plugin's accessors cache found views per
 * activity.
 */
val Activity.etPhone: EditText get() = findViewById(R.id.etPhone)
val Activity.etNickName: EditText get() = findViewById(R.id.etNickName)
val Activity.etPassword: EditText get() = findViewById(R.id.etPassword)
val Activity.ivIcon: ImageView get() = findViewById(R.id.ivIcon)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
val Activity.vLogining: ProgressBar get() = findViewById(R.id.vLogining)
val Activity.tvPhoneAlreadyRegister: TextView get() = findViewById(R.id.tvPhoneAlreadyRegister)
