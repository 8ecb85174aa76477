/*
 * Pairs a string code and message with typed data, and counts a result as successful if either
 * check passes.
 */
package com.dalvoza.ruihome.bean

/**
 * 描述: 统一返回结果对象
 */
data class ResultBaseBean<T>(var code: String, var msg: String, var data: T) {
    /**
     * The checks are joined by OR, so code "500" with msg 成功 still counts as success.
     */
    fun isSuccess() = "成功" == msg || "0" == code
}
