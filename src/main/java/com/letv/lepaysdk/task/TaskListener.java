/*
 * Generic over T, the type of result that onFinish's TaskResult carries.
 */
package com.letv.lepaysdk.task;

/** Hears a cashier task: onPreExcuete before its request, onFinish with its result on the main thread. */
public interface TaskListener<T> {
    void onPreExcuete();

    void onFinish(TaskResult<T> taskResult);
}
