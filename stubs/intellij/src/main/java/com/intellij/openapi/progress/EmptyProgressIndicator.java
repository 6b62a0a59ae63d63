// Stand-in for the IntelliJ Platform: an indicator that shows nothing.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator extends ProgressIndicator {
}
