// Stand-in for the RoundKornerLayouts library (com.jcminarro.roundkornerlayout), which no registry
// serves: a plain LinearLayout, without the rounded corners.
package com.jcminarro.roundkornerlayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class RoundKornerLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
