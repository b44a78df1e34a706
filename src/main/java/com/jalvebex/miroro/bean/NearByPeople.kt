/*
 * Mutable profile record for one person, nesting a Meta for room and status details.
 */
package com.jalvebex.miroro.bean

/**
 * All fields, meta included, may be null.
 */
data class NearByPeople(
         var uid: String?,
         var nickname: String?,
         var avatar: String?,
         var gender: String?,
         var signature: String?,
         var professional: String?,
         var level: String?,
         var meta: Meta?,
         var levelMedal:String?,
         var gloriouslyUidMedal:String?,
         var gloriouslyUidColor:String?,
         var gloriouslyUid:String?

)
