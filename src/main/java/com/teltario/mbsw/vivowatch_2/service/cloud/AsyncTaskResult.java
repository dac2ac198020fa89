package com.teltario.mbsw.vivowatch_2.service.cloud;

/**
 * Told the reply text once a vivoAsyncClient task has finished.
 */
public interface AsyncTaskResult<T> {
    void taskFinish(T msg);
}
