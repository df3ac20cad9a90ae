/*
 * Icon, title and value shown together; bgResId defaults to a drawable resource.
 */
package com.bi.JEPCO.models

import com.bi.JEPCO.R

data class DBTotal(
    val icon: Int,
    val title: String,
    val value: String,
    val bgResId: Int = R.drawable.shape_rect_blue_rounded_all
)
