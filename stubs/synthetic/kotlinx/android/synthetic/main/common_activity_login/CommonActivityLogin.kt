// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout common_activity_login.
package kotlinx.android.synthetic.main.common_activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.zenrimex.cloud.juphooncommon.R

val Activity.etPhone: EditText get() = findViewById(R.id.etPhone)
val Activity.etPassword: EditText get() = findViewById(R.id.etPassword)
val Activity.btnLogin: Button get() = findViewById(R.id.btnLogin)
val Activity.ivLogining: ProgressBar get() = findViewById(R.id.ivLogining)
