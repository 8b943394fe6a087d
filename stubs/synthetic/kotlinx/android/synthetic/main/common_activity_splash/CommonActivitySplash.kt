// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout common_activity_splash.
package kotlinx.android.synthetic.main.common_activity_splash

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.zenrimex.cloud.juphooncommon.R

val Activity.ivLoadingBackground: ImageView get() = findViewById(R.id.ivLoadingBackground)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
