/*
 * Holds one page of products with its size, page and element counts, page number and last-page
 * flag.
 */
package com.syvonix.finowork.model

import java.util.ArrayList

data class Products(
    val content: ArrayList<Product>,
    val size: Int,
    val totalPages: Int,
    val totalElements: Int,
    val number: Int,
    val last: Boolean,
)
