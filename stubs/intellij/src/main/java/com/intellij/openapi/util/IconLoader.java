// Stand-in for the IntelliJ Platform: loads icons from the class path.
package com.intellij.openapi.util;

import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
    private IconLoader() {
    }

    /** The icon at the resource path, resolved by the class; null when there is no such resource. */
    public static Icon getIcon(String path, Class<?> resourceClass) {
        URL url = resourceClass.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
