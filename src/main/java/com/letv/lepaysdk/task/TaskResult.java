/*
 * A plain holder filled by setters before it reaches a listener. ok starts false and result and
 * desc start null, so a result never set reads as a failure.
 */
package com.letv.lepaysdk.task;

/** A cashier task's outcome: whether it succeeded, what it returned and, on failure, the reason. */
public class TaskResult<T> {
    private boolean ok;
    private T result;
    private String desc;

    public boolean isOk() {
        return ok;
    }

    public void setResultCode(boolean ok) {
        this.ok = ok;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
