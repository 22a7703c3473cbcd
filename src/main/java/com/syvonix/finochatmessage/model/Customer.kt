package com.syvonix.finochatmessage.model

import java.util.ArrayList

//客户
data class Customer(
        val custCode: String?,
        val risk_rating: String?,
        val tags: ArrayList<String>?,
        val rightOne: ArrayList<String>?,
        val total: String?,
        val mv: String?,
        val profit_loss: String?,
        val roc: String?
)
