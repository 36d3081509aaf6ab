package org.jalrenor.access.client.project;

/**
 * Type used to indicate which entity was affected in the project.
 *
 */
public enum ProjectEntityType {
  /**
   * Constant order fixes ordinal() and compareTo results, so inserting or reordering constants
   * changes them.
   */
  SHARED_RESOURCE,
  SHARE_WITH_ALL_RESOURCE,
  PROJECT,
  RESOURCE,
  GROUP,
  USER,
  ROLE,
  ENVIRONMENT,
  LIFECYCLE,
  ADMIN,
}
