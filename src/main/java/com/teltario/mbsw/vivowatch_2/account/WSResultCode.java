/*
 * Enumerates the result codes an account operation can report: success, credential or parameter
 * errors, network failures, registration states and exceptions.
 */
package com.teltario.mbsw.vivowatch_2.account;

public enum WSResultCode {
    SUCCESS,
    PASSWORD_ERROR,
    ACCOUNT_ERROR,
    EMPTY_PARAMETER,
    ALL_PARAMETERS_ERROR,
    RESET_PASSWORD,
    ACCESS_NETWORK_TIMEOUT,
    NO_NETWORK_ERROR,
    EXECUTION_ERROR,
    ALREADY_REGISTERED,
    SSO_UNREGISTERED,
    UNKOWN_ERROR,
    EXCEPTION;
}
