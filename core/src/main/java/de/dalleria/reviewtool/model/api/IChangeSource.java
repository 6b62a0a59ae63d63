package de.dalleria.reviewtool.model.api;

import java.io.File;
import java.util.List;

/**
 * A source of local changes (e.g. a version control system).
 */
public interface IChangeSource {

    /**
     * @return true when this source handles the project, so no other source needs to.
     */
    boolean addProject(File projectRoot) throws ChangeSourceException;

    void removeProject(File projectRoot) throws ChangeSourceException;

    void clearCaches();

    /**
     * @param filesToAnalyze the changed files, or null to analyze all.
     */
    void analyzeLocalChanges(List<File> filesToAnalyze, ICortProgressMonitor monitor) throws ChangeSourceException;
}
