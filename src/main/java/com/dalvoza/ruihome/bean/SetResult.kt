/*
 * Carries one nullable result string.
 */
package com.dalvoza.ruihome.bean

data class SetResult(var result:String?)
