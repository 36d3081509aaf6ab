/*
 * Reads project documents from the store's "projects" collection through a size-bounded,
 * time-expiring cache that is handed to the change feed. Every write starts from a freshly read
 * project, changes a copy of one resource list and puts the whole project back only when that list
 * differs, then drops the cached entry. Permission checks map a user's and groups' role names to
 * the project's roles: any ADMIN role makes an admin, and the allowed actions are the union of the
 * roles' actions. A project's environments are the global list followed by its own. Change-feed
 * events on projects become one model per changed kind of entity.
 */
package org.jalrenor.access.client.project;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.token.JwtAccessToken;

/**
 * Projects by key, cached until the change feed names them. Action keys are {@link RoleActions#getString()}.
 */
public class GrpcProjectClientImpl extends SubClient<GrpcProjectClient> implements GrpcProjectClient {
    /**
     * Collection name used for store reads and writes, for the change-feed cache registration and
     * to filter feed events in onProjectChange.
     */
    private static final String PROJECTS = "projects";

    /**
     * Holds Optional values, so a key with no project is cached as empty and is not looked up
     * again until it expires or is invalidated.
     */
    private final Cache<String, Optional<ProjectEntity>> cache;

    public GrpcProjectClientImpl(AccessClientImpl client) {
        super(client, AccessClientImpl::cachedGrpcProject);
        // Size limit and write expiry, in seconds, both come from the client's builder.
        cache = CacheBuilder.newBuilder().maximumSize(client.getBuilder().projectsConfigCacheSize())
                .expireAfterWrite(client.getBuilder().projectsConfigCacheExpiry(), TimeUnit.SECONDS).build();
        client.changeFeed().invalidate(PROJECTS, cache);
    }

    @Override
    public Optional<ProjectEntity> getProjectEntity(String projectKey) {
        // On a miss the project is loaded from the store and its result is cached, including an
        // empty result; a hit never touches the store.
        return cache.asMap().computeIfAbsent(projectKey, key -> client.store().find(PROJECTS, key, ProjectEntity.class));
    }

    @Override
    public ProjectSlimEntity getProjectSlimEntity(String projectKey) {
        // Returns null, not an empty Optional, when there is no such project.
        return getProjectEntity(projectKey).map(p -> new ProjectSlimEntity(p.getProjectKey(), p.getDisplayName())).orElse(null);
    }

    @Override
    public List<ProjectEntity> getAllProjects() {
        // Lists straight from the store and bypasses the cache, so each call reflects the store.
        return client.store().list(PROJECTS, ProjectEntity.class);
    }

    @Override
    public List<String> getAllProjectKeys() {
        return getAllProjects().stream().map(ProjectEntity::getProjectKey).toList();
    }

    @Override
    public String getProjectDisplayName(String projectKey) {
        return require(projectKey).getDisplayName();
    }

    private ProjectEntity require(String projectKey) {
        // Throws AccessClientException with the key in its message, for example "No project
        // alpha".
        return getProjectEntity(projectKey).orElseThrow(() -> fail("No project %s", projectKey));
    }

    /** The server's current document, for a write to start from. */
    private ProjectEntity current(String projectKey) {
        // Dropping the entry first makes the read come from the store, so a write is not based on
        // a cached copy that is behind; a missing project still throws.
        cache.invalidate(projectKey);
        return require(projectKey);
    }

    private static AccessClientException fail(String message, Object... args) {
        return new AccessClientException(String.format(message, args));
    }

    private static List<ProjectResourceEntity> resources(ProjectEntity project, ResourceType type) {
        // A type with no entry yields an empty immutable list, so callers copy it before changing
        // it.
        return project.getResources().getOrDefault(type, List.of());
    }

    /**
     * The change runs on a mutable copy. The new project is this project with only the one type's
     * list replaced, so every other field is written back as it was in the given project.
     */
    private void update(ProjectEntity project, ResourceType type, Consumer<List<ProjectResourceEntity>> change) {
        var list = new ArrayList<>(resources(project, type));
        change.accept(list);
        // List equality is order-sensitive. A change that leaves the list equal, such as removing
        // a key that is not there, writes nothing. Re-adding an identical resource that was not
        // last moves it to the end, which does count as a change.
        if (!list.equals(resources(project, type))) {
            var all = new HashMap<>(project.getResources());
            all.put(type, list);
            client.store().put(PROJECTS, project.getProjectKey(), project.toBuilder().resources(all).build(), ProjectEntity.class);
            // Invalidated after the put so the next read loads the new document.
            cache.invalidate(project.getProjectKey());
        }
    }

    @Override
    public void addProjectResource(String projectKey, ResourceType type, String key, Set<String> envs, boolean ignoreEqual) {
        // The built resource has only a key and environments, and sharedWithProjects stays null.
        // Because upsert replaces any entry with the same key, an existing entry's shares are
        // dropped.
        upsertProjectResource(projectKey, type, ProjectResourceEntity.builder().resourceKey(key).environments(envs).build(), ignoreEqual);
    }

    @Override
    public void upsertProjectResource(String projectKey, ResourceType type, ProjectResourceEntity resource, boolean ignoreEqual) {
        String key = resource.getResourceKey();
        // The owner is found by scanning every project; null means no project holds the key.
        String owner = getProjectForResource(key, type);
        ProjectEntity project = current(projectKey);
        // Reads as "another project owns it, or this project owns it, ignoreEqual is false and an
        // equal entry exists". For example, owner "a" with projectKey "b" always throws. With
        // owner "b" and ignoreEqual false, an identical entry throws, while one with different
        // environments is replaced.
        if (owner != null && (!owner.equals(projectKey) || !ignoreEqual && resources(project, type).contains(resource))) {
            throw fail("%s %s is in project %s", type, key, owner);
        }
        update(project, type, list -> {
            // Removing by key before adding keeps one entry per key; the new entry goes to the
            // end.
            list.removeIf(r -> r.getResourceKey().equals(key));
            list.add(resource);
        });
    }

    @Override
    public void removeProjectResource(String projectKey, ResourceType type, String resourceKey) {
        // A missing project throws. A key that is not in the list leaves it equal, so nothing is
        // written.
        update(current(projectKey), type, list -> list.removeIf(r -> r.getResourceKey().equals(resourceKey)));
    }

    @Override
    public void moveProjectResource(String source, String destination, ResourceType type, String key, Set<String> environments) {
        ProjectEntity from = current(source);
        // The resource is found by key in the freshly read source, or the move fails before
        // anything is written.
        ProjectResourceEntity moved = resources(from, type).stream().filter(r -> r.getResourceKey().equals(key))
                .findFirst().orElseThrow(() -> fail("%s %s is not in project %s", type, key, source));
        // The destination is checked before the source is written, so a missing destination fails
        // without removing the resource.
        require(destination);
        // The source's removal is written first, so the owner check in the upsert below no longer
        // finds the source as owner.
        update(from, type, list -> list.remove(moved));
        // The moved copy keeps its other fields but takes exactly the given environments;
        // ignoreEqual true lets it replace an equal entry already in the destination.
        upsertProjectResource(destination, type, moved.toBuilder().environments(environments).build(), true);
    }

    @Override
    public void moveProjectResource(String source, String destination, Map<String, ProjectResourcesEntity> map) {
        // Regroups environment-to-resources into one move per (type, key) with all its
        // environments. For example, {"dev": t [k1, k2], "prod": t [k1]} gives (t, k1) → {dev,
        // prod} and (t, k2) → {dev}, so two moves.
        Map<Map.Entry<ResourceType, String>, Set<String>> moves = new HashMap<>();
        map.forEach((environment, resources) -> resources.getResourceKeys().forEach(key -> moves
                .computeIfAbsent(Map.entry(resources.getResourceType(), key), k -> new HashSet<>()).add(environment)));
        // Each move reads the source afresh, so it sees the removals written by earlier moves.
        moves.forEach((moved, environments) -> moveProjectResource(source, destination, moved.getKey(), moved.getValue(), environments));
    }

    @Override
    public void syncResources(ResourceType type, Set<String> resources) {
        // From every project, drops resources of this type whose keys are not in the set; an empty
        // set clears the type everywhere. Only projects whose list changed are written.
        getAllProjects().forEach(p -> update(p, type, list -> list.removeIf(r -> !resources.contains(r.getResourceKey()))));
    }

    /** Unless ignore, without resources in environments the project lacks. */
    @Override
    public Map<String, ProjectResourceEntity> getProjectResourceEntitiesMap(String projectKey, ResourceType type, boolean ignore) {
        // Reads through the cache, unlike the write paths.
        ProjectEntity project = require(projectKey);
        List<String> known = environments(project, getGlobalEnvironments());
        // A resource is kept if ignore is set or all its environments are known; one with no
        // environments is always kept. Duplicate keys in the list would make toMap throw
        // IllegalStateException.
        return resources(project, type).stream().filter(r -> ignore || known.containsAll(r.getEnvironments()))
                .collect(Collectors.toMap(ProjectResourceEntity::getResourceKey, r -> r));
    }

    @Override
    public String getProjectForResource(String tenant, ResourceType type) {
        // Returns null when no project holds the key, because includeDefault is false and unowned
        // keys are left out.
        return getProjectForResourceMap(Set.of(tenant), type, false).get(tenant);
    }

    @Override
    public Map<String, String> getProjectForResourceMap(Set<String> tenants, ResourceType type, boolean includeDefault) {
        Map<String, String> owners = new HashMap<>();
        // When several projects hold the same key, the project listed later overwrites the earlier
        // one.
        getAllProjects().forEach(p -> resources(p, type).forEach(r -> owners.put(r.getResourceKey(), p.getProjectKey())));
        // For tenants {a, b} with only a held by p1: includeDefault false gives {a: p1}, and true
        // gives {a: p1, b: "default"}.
        return tenants.stream().filter(t -> includeDefault || owners.containsKey(t))
                .collect(Collectors.toMap(t -> t, t -> owners.getOrDefault(t, "default")));
    }

    @Override
    public List<String> getAllProjectsManagedByUser(String user, Collection<String> groups) {
        return getAllProjects().stream().filter(p -> isAdmin(held(p, user, groups))).map(ProjectEntity::getProjectKey).toList();
    }

    private static List<RoleEntity> held(ProjectEntity project, String user, Collection<String> groups) {
        // A null user adds no role names. The user's and groups' role names are merged into one
        // set, so duplicates count once.
        Set<String> names = new HashSet<>(user == null ? List.of() : project.getUsers().getOrDefault(user, List.of()));
        if (groups != null) {
            // A null groups collection is skipped.
            groups.forEach(group -> names.addAll(project.getGroups().getOrDefault(group, List.of())));
        }
        return roles(project, names);
    }

    private static List<RoleEntity> roles(ProjectEntity project, Collection<String> names) {
        // Role names with no matching role in the project are ignored.
        return project.getRoles().stream().filter(r -> names.contains(r.getName())).toList();
    }

    private static boolean isAdmin(List<RoleEntity> roles) {
        return roles.stream().anyMatch(r -> r.getType() == RoleType.ADMIN);
    }

    private static Set<RoleActions> actions(List<RoleEntity> roles) {
        // Union of every held role's actions; an action granted by two roles appears once.
        return roles.stream().flatMap(r -> r.getActions().stream()).collect(Collectors.toSet());
    }

    @Override
    public boolean canDoAction(String user, String projectKey, Collection<String> groups, RoleActions action) {
        // A missing project throws rather than returning false.
        return actions(held(require(projectKey), user, groups)).contains(action);
    }

    @Override
    public boolean isProjectAdmin(String user, String projectKey, Collection<String> groups) {
        return isAdmin(held(require(projectKey), user, groups));
    }

    /** An admin of the project whose roles grant all the actions. */
    @Override
    public boolean isCapableProjectAdmin(String user, String projectKey, Collection<String> groups,
            Collection<RoleActions> actions) {
        List<RoleEntity> roles = held(require(projectKey), user, groups);
        // Both tests must pass; with an empty actions collection only the admin test matters.
        return isAdmin(roles) && actions(roles).containsAll(actions);
    }

    /** The resource is the project's and the groups make a capable admin of it. */
    @Override
    public boolean canProjectAdminDoOnResource(String projectKey, ResourceType type, Collection<RoleActions> actions, String key,
            Collection<String> groups) {
        // A null user means only the groups count. Ownership is tested first, so the admin check,
        // which throws for a missing project, runs only when the project owns the resource.
        return projectKey.equals(getProjectForResource(key, type)) && isCapableProjectAdmin(null, projectKey, groups, actions);
    }

    private Stream<PermissionScope> adminRoleScopes(JwtAccessToken token) {
        // Keeps only ROLES scopes naming an existing project among whose named roles is an ADMIN
        // role. A scope for an unknown project is dropped rather than failing.
        return token.getScopes().stream().map(PermissionScope::parse).filter(s -> s.getType() == PermissionScope.Type.ROLES
                && getProjectEntity(s.getProjectKey()).map(p -> isAdmin(roles(p, s.getNames()))).orElse(false));
    }

    @Override
    public boolean isAnyProjectAdminByRoleScope(JwtAccessToken token) {
        return adminRoleScopes(token).findAny().isPresent();
    }

    @Override
    public boolean isProjectAdminByRoleScopeAndProjectKey(JwtAccessToken token, String projectKey) {
        return adminRoleScopes(token).anyMatch(s -> s.getProjectKey().equals(projectKey));
    }

    @Deprecated(forRemoval = true)
    @Override
    public boolean canProjectRoleDo(PermissionScope scope, ProjectEntity project, Set<String> actionKeys) {
        // Compares action keys as strings from RoleActions.getString. An empty actionKeys set
        // passes whenever the scope is a ROLES scope for this project.
        return scope.getType() == PermissionScope.Type.ROLES && project.getProjectKey().equals(scope.getProjectKey())
                && actions(roles(project, scope.getNames())).stream().map(RoleActions::getString).toList().containsAll(actionKeys);
    }

    @Override
    public boolean canProjectRoleDo(PermissionScope scope, String projectKey, Set<String> actionKeys) {
        // A missing project gives false instead of an exception.
        return getProjectEntity(projectKey).map(p -> canProjectRoleDo(scope, p, actionKeys)).orElse(false);
    }

    /**
     * Shape of the store document read from "environments"/"global".
     */
    private record GlobalEnvironments(List<String> environments) {
    }

    @Override
    public List<String> getGlobalEnvironments() {
        // With no such document there are no global environments.
        return client.store().find("environments", "global", GlobalEnvironments.class).map(GlobalEnvironments::environments)
                .orElse(List.of());
    }

    private static List<String> environments(ProjectEntity project, List<String> global) {
        // Global environments come first, then the project's own, with duplicates kept at their
        // first place. For example, global [dev, prod] and project [qa, dev] give [dev, prod, qa].
        return Stream.concat(global.stream(), project.getEnvironments().stream()).distinct().toList();
    }

    @Override
    public List<String> getEnvironments(String projectKey) {
        return environments(require(projectKey), getGlobalEnvironments());
    }

    /** requestExt is not used. */
    @Override
    public List<EnvironmentEntity> getEnvironmentsEntity(String projectKey, String requestExt) {
        List<String> names = getEnvironments(projectKey);
        // Each entity's order is its index in the merged list, so the example above gives dev 0,
        // prod 1, qa 2.
        return IntStream.range(0, names.size()).mapToObj(i -> EnvironmentEntity.builder().name(names.get(i)).order(i).build())
                .toList();
    }

    /** Each project must have the environment unless ignore. */
    private List<String> inEnvironment(List<ProjectEntity> projects, ResourceType type, String env, boolean ignore) {
        // Read once and reused for every project.
        List<String> global = getGlobalEnvironments();
        return projects.stream().flatMap(p -> {
            // Without ignore, the first project lacking the environment throws and no partial list
            // is returned.
            if (!ignore && !environments(p, global).contains(env)) {
                throw fail("Project %s has no environment %s", p.getProjectKey(), env);
            }
            return resources(p, type).stream().filter(r -> r.getEnvironments().contains(env))
                    .map(ProjectResourceEntity::getResourceKey);
        }).toList();
    }

    @Override
    public List<String> getResourcesForEnvironment(String projectKey, ResourceType type, String env, boolean ignore) {
        return inEnvironment(List.of(require(projectKey)), type, env, ignore);
    }

    @Override
    public List<String> getGlobalResourcesForEnvironment(ResourceType type, String env, boolean ignore) {
        // Covers all projects, so without ignore any one project lacking the environment makes the
        // whole call throw.
        return inEnvironment(getAllProjects(), type, env, ignore);
    }

    /** An update names the entities changed, one model per kind, or the project when none did. */
    @Override
    public void onProjectChange(Consumer<AffectedProjectsModel> callback) {
        client.changeFeed().subscribe(e -> {
            JsonNode before = e.getPrevious();
            JsonNode after = e.getData();
            // Events from other collections or without an id are skipped.
            if (!PROJECTS.equals(e.getCollection()) || e.getId() == null) {
                return;
            }
            // A null previous document means CREATE and a null new one means DELETE; anything else
            // is UPDATE. The builder is shared, so each model built below takes the fields last
            // set on it.
            var model = AffectedProjectsModel.builder().projectKey(e.getId()).entityType(ProjectEntityType.PROJECT)
                    .entityNames(List.of(e.getId())).messageType(before.isNull() ? ProjectMessageType.CREATE
                            : after.isNull() ? ProjectMessageType.DELETE : ProjectMessageType.UPDATE);
            List<AffectedProjectsModel> models = new ArrayList<>();
            // Only updates are compared field by field; creates and deletes always end with the
            // single PROJECT model.
            for (String field : before.isNull() || after.isNull() ? List.<String>of()
                    : List.of("resources", "roles", "users", "groups", "environments")) {
                // An added, removed or changed entity shows up in the symmetric difference, and a
                // changed one appears once per side. For example, roles {admin: X, dev: Y}
                // becoming {admin: X2, viewer: Z} gives [admin, dev, viewer].
                List<String> names = Sets.symmetricDifference(entities(before, field).entrySet(), entities(after, field).entrySet())
                        .stream().map(Map.Entry::getKey).distinct().sorted().toList();
                if (!names.isEmpty()) {
                    // Drops the trailing "s" and upper-cases, so "resources" gives "RESOURCE" and
                    // "environments" gives "ENVIRONMENT"; valueOf throws if ProjectEntityType has
                    // no such constant.
                    String type = field.substring(0, field.length() - 1).toUpperCase();
                    models.add(model.entityType(ProjectEntityType.valueOf(type)).entityNames(names).build());
                }
            }
            (models.isEmpty() ? List.of(model.build()) : models).forEach(callback);
        });
    }

    /**
     * Turns one field into name → node. Resources are an object of per-type lists, keyed by
     * resourceKey across all types, so the same key under two types keeps the later node. Other
     * objects use their field names; arrays use a text element itself or an element's "name". An
     * absent field gives an empty map, since path returns a missing node with no elements.
     */
    private static Map<String, JsonNode> entities(JsonNode project, String field) {
        Map<String, JsonNode> named = new HashMap<>();
        JsonNode node = project.path(field);
        if (field.equals("resources")) {
            node.forEach(list -> list.forEach(r -> named.put(r.path("resourceKey").asText(), r)));
        } else if (node.isObject()) {
            node.fields().forEachRemaining(f -> named.put(f.getKey(), f.getValue()));
        } else {
            node.forEach(n -> named.put(n.isTextual() ? n.asText() : n.path("name").asText(), n));
        }
        return named;
    }
}
