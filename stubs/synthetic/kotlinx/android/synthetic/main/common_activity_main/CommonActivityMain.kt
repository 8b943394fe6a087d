// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout common_activity_main.
package kotlinx.android.synthetic.main.common_activity_main

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zenrimex.cloud.juphooncommon.R

/**
 * Each access here calls findViewById, unlike the plugin's accessors, which cache views per
 * activity.
 */
val Activity.ivSignLogo: ImageView get() = findViewById(R.id.ivSignLogo)
val Activity.ivLoginLogo: ImageView get() = findViewById(R.id.ivLoginLogo)
val Activity.ivLoginBackground: ImageView get() = findViewById(R.id.ivLoginBackground)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.btnLogin: Button get() = findViewById(R.id.btnLogin)
val Activity.btnRegister: Button get() = findViewById(R.id.btnRegister)
val Activity.tvVersion: TextView get() = findViewById(R.id.tvVersion)
