package com.teltario.mbsw.vivowatch_2.repository

/**
 * Status of a request to retrieve resource from repository
 */
enum class Status {
    /**
     * Each value matches one RepoResult factory: success, error or loading.
     */
    SUCCESS,
    ERROR,
    LOADING
}
