// Stand-in for the IntelliJ Platform: thrown when a running task is canceled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
    public ProcessCanceledException() {
    }
}
