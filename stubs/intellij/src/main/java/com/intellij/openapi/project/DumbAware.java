// Stand-in for the IntelliJ Platform: marks what stays usable while indexing (the stand-in never indexes).
package com.intellij.openapi.project;

public interface DumbAware {
}
