package com.syvonix.finowork.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Template(val templateId: String,
                    val title: String,
                    val posterTypeId: Int,
                    val logo: String?,
                    val background: String,
                    val creator: String,
                    val createTime: Long,
                    val updateTime: Long,
                    val top: Boolean) : Parcelable
