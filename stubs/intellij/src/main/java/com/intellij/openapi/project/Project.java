// Stand-in for the IntelliJ Platform: the open project, its folder and the plug-in's project services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Project implements Disposable {
    private final Path baseDir;
    /** Requested class name -> name of the class that implements the service, as plugin.xml declares them. */
    private final Map<String, String> declaredServices;
    private final Map<Class<?>, Object> services = new HashMap<>();

    public Project(Path baseDir, Map<String, String> declaredServices) {
        this.baseDir = baseDir.toAbsolutePath().normalize();
        this.declaredServices = declaredServices;
    }

    public String getName() {
        return this.baseDir.getFileName().toString();
    }

    public String getBasePath() {
        return this.baseDir.toString().replace(File.separatorChar, '/');
    }

    /** The workspace file in the project's .idea folder, or null while there is none. */
    public VirtualFile getWorkspaceFile() {
        Path file = this.baseDir.resolve(".idea").resolve("workspace.xml");
        return Files.exists(file) ? new VirtualFile(file) : null;
    }

    /**
     * One instance per declared service, made on the first request through its (Project) or no-argument constructor,
     * private ones included; null for a class that plugin.xml does not declare.
     */
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = this.services.get(serviceClass);
        String implementation = this.declaredServices.get(serviceClass.getName());
        if (service == null && implementation != null) {
            try {
                Class<?> implementationClass = Class.forName(implementation, true, serviceClass.getClassLoader());
                Constructor<?> constructor;
                Object[] arguments;
                try {
                    constructor = implementationClass.getDeclaredConstructor(Project.class);
                    arguments = new Object[] {this};
                } catch (NoSuchMethodException e) {
                    constructor = implementationClass.getDeclaredConstructor();
                    arguments = new Object[0];
                }
                constructor.setAccessible(true);
                service = constructor.newInstance(arguments);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the service " + implementation, e);
            }
            this.services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    @Override
    public void dispose() {
    }
}
