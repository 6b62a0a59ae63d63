// Stand-in for the IntelliJ Platform: the texts, fraction and cancel state of a running task.
package com.intellij.openapi.progress;

public abstract class ProgressIndicator {
    private volatile String text = "";
    private volatile String text2 = "";
    private volatile double fraction;
    private volatile boolean indeterminate;
    private volatile boolean canceled;

    /** Told when the task starts running with this indicator. */
    public void start() {
    }

    /** Told when the task has stopped running. */
    public void stop() {
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText2() {
        return this.text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public double getFraction() {
        return this.fraction;
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    public boolean isIndeterminate() {
        return this.indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void cancel() {
        this.canceled = true;
    }
}
