/* Stand-in for QMUI's arch module (not served): the page the app's base activity extends. */
package com.qmuiteam.qmui.arch

import androidx.appcompat.app.AppCompatActivity

open class QMUIActivity : AppCompatActivity()
