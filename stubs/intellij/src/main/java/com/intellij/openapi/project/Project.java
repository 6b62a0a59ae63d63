// Stand-in for the IntelliJ Platform: the open project, its folder and the plug-in's project services, whose states it
// keeps in the project's .idea/ folder.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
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
     * private ones included, with its state loaded when it has one; null for a class that plugin.xml does not declare.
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
            this.loadState(service);
            this.services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    /** Reads a component's state from the .idea/ file that its @State names, when that file exists. */
    @SuppressWarnings("unchecked")
    private void loadState(Object service) {
        Path file = this.stateFile(service);
        if (file != null && Files.exists(file)) {
            try (XMLDecoder decoder = new XMLDecoder(Files.newInputStream(file), null, null, service.getClass().getClassLoader())) {
                ((PersistentStateComponent<Object>) service).loadState(decoder.readObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Writes the state of each component made so far to the .idea/ file that its @State names; the host calls it on close. */
    public synchronized void saveStates() {
        for (Object service : this.services.values()) {
            Path file = this.stateFile(service);
            if (file != null) {
                try {
                    Files.createDirectories(file.getParent());
                    try (XMLEncoder encoder = new XMLEncoder(Files.newOutputStream(file))) {
                        encoder.writeObject(((PersistentStateComponent<?>) service).getState());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** The .idea/ file of a persistent component's first storage, or null for another service. */
    private Path stateFile(Object service) {
        State state = service.getClass().getAnnotation(State.class);
        if (!(service instanceof PersistentStateComponent) || state == null || state.storages().length == 0) {
            return null;
        }
        return this.baseDir.resolve(".idea").resolve(state.storages()[0].value());
    }

    @Override
    public void dispose() {
    }
}
