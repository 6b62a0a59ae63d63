package de.dalleria.reviewtool.model;

/**
 * Questions to the user during state changes (none are asked; the plug-in passes null).
 */
public interface IUserInteraction {
}
