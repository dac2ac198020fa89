/*
 * Wraps a repository outcome as a status plus optional data and message. Only the error factory
 * sets a message, and loading and error results may still carry data.
 */
package com.teltario.mbsw.vivowatch_2.repository

data class RepoResult<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): RepoResult<T> {
            return RepoResult(Status.SUCCESS, data, null)
        }

        fun <T> error(msg: String, data: T?): RepoResult<T> {
            return RepoResult(Status.ERROR, data, msg)
        }

        fun <T> loading(data: T?): RepoResult<T> {
            return RepoResult(Status.LOADING, data, null)
        }
    }
}
