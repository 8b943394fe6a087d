// Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch is not served): an AppCompatActivity
// without the swipe-back gesture.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {
}
