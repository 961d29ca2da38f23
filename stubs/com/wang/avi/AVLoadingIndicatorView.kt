// Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which no registry serves: a plain
// indeterminate spinner.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
