package com.syvonix.finochatmessage.chat.ui

import com.google.gson.reflect.TypeToken
import org.gallarel.androidsdk.rest.model.message.ProductInfo

// Gson type token for a list of ProductInfo
class ProductInfoListType internal constructor() : TypeToken<List<ProductInfo>>()
