/*
 * Wraps one UserCallSetDTO, and the wrapped field itself is non-null.
 */
package com.dalvoza.ruihome.bean

data class UserCallSetBean(
    var userCallSetDTO: UserCallSetDTO
)
