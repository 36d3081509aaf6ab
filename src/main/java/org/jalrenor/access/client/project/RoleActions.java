/*
 * Enumerates the actions a project role can grant. Each action carries a numeric bit position, a
 * short code and a user-facing display name. Positions run without gaps from 0 to 78 in
 * declaration order, and the constants are grouped by resource area: repositories, release
 * bundles, builds, pipelines, security, ML, application versions and repository kinds. The one
 * lookup here maps a display name back to its constant, ignoring case. RoleEntity stores a role's
 * granted actions as a list of these constants.
 */
package org.jalrenor.access.client.project;

import java.util.Arrays;

import lombok.Getter;

public enum RoleActions {

    /**
     * Each constant passes its bit position, short code and display name, in that order. Here each
     * position equals ordinal(): READ_REPOSITORY is 0 and DELETE_VIRTUAL_REPO is 78. The position
     * is stored on its own, though, so reordering the constants would change ordinal() but not
     * getBitPosition().
     */
    READ_REPOSITORY(0L, "rr", "readRepo"),
    ANNOTATE_REPOSITORY(1L, "ar", "annotateRepo"),
    DEPLOY_CACHE_REPOSITORY(2L, "dcr", "deployCacheRepo"),
    DELETE_OVERWRITE_REPOSITORY(3L, "xor", "deleteOverwriteRepository"),
    MANAGE_XRAY_MD_REPOSITORY(4L, "mxmr", "manageXrayMdRepository"),

    READ_RELEASE_BUNDLE(5L, "rrb", "readReleaseBundle"),
    ANNOTATE_RELEASE_BUNDLE(6L, "arb", "annotateReleaseBundle"),
    CREATE_RELEASE_BUNDLE(7L, "crb", "createReleaseBundle"),
    DISTRIBUTE_RELEASE_BUNDLE(8L, "drb", "distributeReleaseBundle"),
    DELETE_RELEASE_BUNDLE(9L, "xrb", "deleteReleaseBundle"),
    MANAGE_XRAY_MD_RELEASE_BUNDLE(10L, "mxmrb", "manageXrayMdReleaseBundle"),

    READ_BUILD(11L, "rb", "readBuild"),
    ANNOTATE_BUILD(12L, "ab", "annotateBuild"),
    DEPLOY_BUILD(13L, "db", "deployBuild"),
    DELETE_BUILD(14L, "xb", "deleteBuild"),
    MANAGE_XRAY_MD_BUILD(15L, "mxmb", "manageXrayMdBuild"),

    READ_SOURCES_PIPELINE(16L, "rsp", "readSourcesPipeline"),
    TRIGGER_PIPELINE(17L, "tp", "triggerPipeline"),
    READ_INTEGRATIONS_PIPELINE(18L, "rip", "readIntegrationsPipeline"),
    READ_POOLS_PIPELINE(19L, "rpp", "readPoolsPipeline"),
    MANAGE_INTEGRATIONS_PIPELINE(20L, "mip", "manageIntegrationsPipeline"),
    MANAGE_SOURCES_PIPELINE(21L, "msp", "manageSourcesPipeline"),
    MANAGE_POOLS_PIPELINE(22L, "mpp", "managePoolsPipeline"),

    TRIGGER_SECURITY(23L, "ts", "triggerSecurity"),
    ISSUES_SECURITY(24L, "is", "issuesSecurity"),
    LICENCES_SECURITY(25L, "ls", "licencesSecurity"),
    REPORTS_SECURITY(26L, "rs", "reportsSecurity"),
    WATCHES_SECURITY(27L, "ws", "watchesSecurity"),
    POLICIES_SECURITY(28L, "ps", "policiesSecurity"),
    RULES_SECURITY(29L, "rls", "rulesSecurity"),

    MANAGE_MEMBERS(30L, "mm", "manageMembers"),
    /**
     * This display name begins with a capital letter, unlike the others. fromDisplayName still
     * matches "manageResources" because it ignores case.
     */
    MANAGE_RESOURCES(31L, "mr", "ManageResources"),

    READ_POLICIES_SECURITY(32L, "rps", "readPoliciesSecurity"),

    DISTRIBUTE_DESTINATION(33L, "disde", "distributeDestination"),
    DELETE_DESTINATION(34L, "delde", "deleteDestination"),

    READ_APPLICATION(35L, "ra", "readApplication"),
    CREATE_APPLICATION(36L, "ca", "createApplication"),
    DELETE_APPLICATION(37L, "da", "deleteApplication"),
    PROMOTE_APPLICATION(38L, "pa", "promoteApplication"),
    BIND_APPLICATION(39L, "ba", "bindApplication"),

    READ_MODEL_ML(40L, "rmm", "readModelMl"),
    CREATE_MODEL_ML(41L, "cmm", "createModelMl"),
    DELETE_MODEL_ML(42L, "dmm", "deleteModelMl"),
    BUILD_MODEL_ML(43L, "bmm", "buildModelMl"),
    DEPLOY_MODEL_ML(44L, "demm", "deployModelMl"),
    INVOKE_MODEL_ML(45L, "imm", "invokeModelMl"),
    QUERY_MODEL_ML(46L, "qmm", "queryModelMl"),
    LOG_DATA_MODEL_ML(47L, "ldmm", "logDataModelMl"),

    READ_FEATURESET_ML(48L, "rfsm", "readFeaturesetMl"),
    CREATE_FEATURESET_ML(49L, "cfsm", "createFeaturesetMl"),
    DELETE_FEATURESET_ML(50L, "dfsm", "deleteFeaturesetMl"),
    QUERY_OFFLINE_FEATURESET_ML(51L, "qoffsm", "queryOfflineFeaturesetMl"),
    QUERY_ONLINE_FEATURESET_ML(52L, "qonfsm", "queryOnlineFeaturesetMl"),
    EXECUTE_MANUAL_FEATURESET_ML(53L, "emfsm", "executeManualFeaturesetMl"),

    READ_DATASOURCE_ML(54L, "rdm", "readDatasourceMl"),
    CREATE_DATASOURCE_ML(55L, "cdm", "createDatasourceMl"),
    DELETE_DATASOURCE_ML(56L, "ddm", "deleteDatasourceMl"),
    QUERY_DATASOURCE_ML(57L, "qdm", "queryDatasourceMl"),

    READ_SECRET_ML(58L, "rsm", "readSecretMl"),
    CREATE_SECRET_ML(59L, "csm", "createSecretMl"),
    DELETE_SECRET_ML(60L, "dsm", "deleteSecretMl"),
    MANAGE_RUNTIME_ENV_ML(61L, "mrem", "manageRuntimeEnvMl"),
    ALLOW_MODEL_ML(62L, "amm", "allowModelMl"),

    CREATE_APPLICATION_VERSION(63L, "cav", "createApplicationVersion"),
    READ_APPLICATION_VERSION(64L, "rav", "readApplicationVersion"),
    ANNOTATE_APPLICATION_VERSION(65L, "aav", "annotateApplicationVersion"),
    DELETE_APPLICATION_VERSION(66L, "dav", "deleteApplicationVersion"),
    PROMOTE_APPLICATION_VERSION(67L, "pav", "promoteApplicationVersion"),

    READ_APPTRUST_POLICY(68L, "rap", "readApptrustPolicy"),
    CREATE_APPTRUST_POLICY(69L, "cap", "createApptrustPolicy"),
    DELETE_APPTRUST_POLICY(70L, "dap", "deleteApptrustPolicy"),
    MANAGE_REMOTE_REPOSITORY_RESOURCE(71L, "mrrr", "manageRemoteRepositoryResource"),
    RELEASE_APPLICATION_VERSION(72L, "rlav", "releaseApplicationVersion"),

    CREATE_REMOTE_REPO(73L, "crr", "createRemoteRepository"),
    DELETE_REMOTE_REPO(74L, "drr", "deleteRemoteRepository"),
    CREATE_LOCAL_REPO(75L, "clr", "createLocalRepository"),
    DELETE_LOCAL_REPO(76L, "dlr", "deleteLocalRepository"),
    CREATE_VIRTUAL_REPO(77L, "cvr", "createVirtualRepository"),
    DELETE_VIRTUAL_REPO(78L, "dvr", "deleteVirtualRepository"),


    /**
     * The lone semicolon ends the constant list, so new constants can be added above it without
     * touching any other separator.
     */
    ;

    /**
     * Format template for a failed display-name lookup. The %s receives the unmatched input, so
     * "foo" produces "'foo' is not a valid role action."
     */
    private final static String ERR_INVALID_ACTION = "'%s' is not a valid role action.";

    /**
     * Short code for the action, such as "rb" for READ_BUILD. It is returned by getString(), and
     * nothing in this enum looks a constant up by it.
     */
    private final String string;
    private final String displayName;
    /**
     * Lombok generates getBitPosition() for this field only; the other two fields use the getters
     * written below.
     */
    @Getter
    private final long bitPosition;

    /**
     * @param bitPos bit position of the action.
     * @param string short string name of the action.
     */
    RoleActions(long bitPos, String string, String displayName) {
        this.bitPosition = bitPos;
        this.string = string;
        this.displayName = displayName;
    }

    public String getString() {
        return this.string;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Returns an instance of RoleAction for given user-facing displayName.
     *
     * @param displayName a user-facing displayName of the action
     * @return instance of RoleAction
     * @throws IllegalArgumentException when the given string is invalid
     */
    public static RoleActions fromDisplayName(String displayName) {
        // Scans every constant in turn and compares display names with equalsIgnoreCase, so
        // "READBUILD" and "readBuild" both return READ_BUILD. A null argument matches nothing,
        // because equalsIgnoreCase(null) is false, and it fails with the message "'null' is not a
        // valid role action." An empty or unknown name fails in the same way.
        return Arrays.stream(RoleActions.values())
                .filter(actions -> actions.displayName.equalsIgnoreCase(displayName))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException(String.format(ERR_INVALID_ACTION, displayName)));
    }

}
