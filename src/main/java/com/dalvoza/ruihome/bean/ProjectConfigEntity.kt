/*
 * Carries a project's call settings; every field is nullable and has no default, so each must be
 * passed explicitly.
 */
package com.dalvoza.ruihome.bean

data class ProjectConfigEntity(
    val callApp: String?,
    val callEach: String?,
    val callPhone: String?,
    val callTime: Int?,
    val failCall: String?,
    val id: Int?,
    val lastModified: String?,
    val overTime: Int?,
    val projectId: Int?,
    val ringTime: Int?
)
