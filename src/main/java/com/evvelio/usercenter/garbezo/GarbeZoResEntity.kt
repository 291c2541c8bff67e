package com.evvelio.usercenter.garbezo

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Paged wrapper around GarbeZoEntity records, with total, size and current page kept alongside.
 */
@DontProguardClass
data class GarbeZoResEntity(
    var records: ArrayList<GarbeZoEntity>,
    var total: Int,
    var size: Int,
    var current: Int
)
