// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout common_activity_setting.
package kotlinx.android.synthetic.main.common_activity_setting

import android.app.Activity
import android.widget.RelativeLayout
import com.zenrimex.cloud.juphooncommon.R

val Activity.rlMedia: RelativeLayout get() = findViewById(R.id.rlMedia)
