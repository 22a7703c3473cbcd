/*
 * Carries one request that forwards a single piece of content to several rooms and users at once.
 * Gson serializes it, sending the two target lists under snake_case keys and every other property
 * under its Kotlin name.
 */
package com.syvonix.finochat.model.space

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Only srcNetdiskID, srcRoom and srcPeople have defaults; from and securityWall are nullable but
 * must still be passed.
 */
data class ForwardMultiReq(val fcid: String,
                           val type: String,
                           val content: String,
                           val srcNetdiskID: String? = null,
                           val from: String?,
                           val srcRoom: String? = null,
                           val srcPeople: String? = null,
                           val public: Boolean,
                           val traceable: Boolean,
                           @SerializedName("target_rooms")
                           val targetRooms: ArrayList<String>,
                           @SerializedName("target_users")
                           val targetUsers: ArrayList<String>,
                           val securityWall: SecurityWall?
)
