/*
 * Declares the project client. It looks up projects, environments and the resources attached to
 * them, adds, upserts, moves and removes those resources, and checks admin status and role actions
 * for users, groups and access tokens. It also registers a callback for project change messages.
 * Two default methods fix ignoreEnvironmentExistenceOnProject to false for the environment
 * resource lookups.
 */
package org.jalrenor.access.client.project;

import jakarta.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.token.JwtAccessToken;

public interface GrpcProjectClient extends AccessClientBase<GrpcProjectClient> {

    /**
     * The result is Nullable, so callers must handle a missing slim entity, whereas
     * getProjectEntity wraps absence in an Optional.
     */
    @Nullable
    ProjectSlimEntity getProjectSlimEntity(String projectKey);

    void addProjectResource(String projectKey, ResourceType resourceType, String resourceKey, Set<String> environments, boolean ignoreProjectResourceEqualValidation);

    void upsertProjectResource(String projectKey, ResourceType resourceType, ProjectResourceEntity projectResourceEntity, boolean ignoreProjectResourceEqualValidation);

    void removeProjectResource(String projectKey, ResourceType resourceType, String resourceKey);

    /**
     * There are two move overloads: one moves a single resource key for a set of environments, and
     * the other takes a map of ProjectResourcesEntity values keyed by string.
     */
    void moveProjectResource(String sourceProjectKey, String destinationProjectKey, ResourceType resourceType, String resourceKey, Set<String> environments);

    void moveProjectResource(String sourceProjectKey, String destinationProjectKey, Map<String, ProjectResourcesEntity> environmentToProjectResourcesEntityMap);

    Map<String, ProjectResourceEntity> getProjectResourceEntitiesMap(String projectKey, ResourceType resourceType, boolean ignoreEnvironmentCheck);

    String getProjectForResource(String tenant, ResourceType resourceType);

    Map<String, String> getProjectForResourceMap(Set<String> tenants, ResourceType resourceType, boolean includeDefaultProject);

    /**
     * groups is Nullable here, while the other group collections in this interface carry no such
     * marker.
     */
    List<String> getAllProjectsManagedByUser(String user, @Nullable Collection<String> groups);

    List<String> getAllProjectKeys();

    String getProjectDisplayName(String projectKey);

    List<ProjectEntity> getAllProjects();

    boolean canDoAction(String user, String projectKey, Collection<String> groups, RoleActions action);

    boolean isProjectAdmin(String user, String projectKey, Collection<String> groups);

    boolean isAnyProjectAdminByRoleScope(JwtAccessToken accessToken);

    boolean isProjectAdminByRoleScopeAndProjectKey(JwtAccessToken accessToken, String projectKey);

    /**
     * This takes a collection of RoleActions, whereas canDoAction checks a single action.
     */
    boolean isCapableProjectAdmin(String user, String projectKey, Collection<String> groups, Collection<RoleActions> actions);

    /**
     * On changes in project end-point.
     *
     * @param callback callback which will be executed.
     */
    void onProjectChange(Consumer<AffectedProjectsModel> callback);

    void syncResources(ResourceType type, Set<String> resources);

    boolean canProjectAdminDoOnResource(String projectKey, ResourceType resourceType, Collection<RoleActions> permissions, String resourceKey, Collection<String> groups);

    List<String> getGlobalEnvironments();

    List<String> getGlobalResourcesForEnvironment(ResourceType resourceType, String environment, boolean ignoreEnvironmentExistenceOnProject);

    /**
     * This convenience overload forwards with the flag set to false, so
     * getGlobalResourcesForEnvironment(t, "dev") calls the three-argument form with false.
     */
    default List<String> getGlobalResourcesForEnvironment(ResourceType resourceType, String environment) {
        return getGlobalResourcesForEnvironment(resourceType, environment, false);
    }

    List<String> getEnvironments(String projectKey);

    List<EnvironmentEntity> getEnvironmentsEntity(String projectKey, String requestExt);

    List<String> getResourcesForEnvironment(String projectKey, ResourceType resourceType, String environment, boolean ignoreEnvironmentExistenceOnProject);

    /**
     * It follows the same pattern as the global overload: the four-argument form is called with
     * ignoreEnvironmentExistenceOnProject false.
     */
    default List<String> getResourcesForEnvironment(String projectKey, ResourceType resourceType, String environment) {
        return getResourcesForEnvironment(projectKey, resourceType, environment, false);
    }

    /**
     * @deprecated use {@link #canProjectRoleDo(PermissionScope scope, String projectKey, Set actionKeys)} instead.
     */
    @Deprecated(forRemoval = true)
    boolean canProjectRoleDo(PermissionScope permissionScope, ProjectEntity actualProject, Set<String> actionKeys);

    /**
     * This is the undeprecated form, taking a project key rather than a ProjectEntity; the
     * ProjectEntity overload is marked for removal.
     */
    boolean canProjectRoleDo(PermissionScope permissionScope, String projectKey, Set<String> actionKeys);

    Optional<ProjectEntity> getProjectEntity(String projectKey);
}
