/*
 * Mutable holder of optional room and status details; every field, including the avatarFrame list,
 * may be null.
 */
package com.jalvebex.miroro.bean

data class Meta(
     var gameName: String?,
     var liveType: String?,
     var location: String?,
     var state: Int?,
     var roomId: String?,
     var isSubscribe: Boolean?,
     var lastActiveTime: String?,
     var nobleMedal: String?,
     var avatarFrame: MutableList<String>?
)
