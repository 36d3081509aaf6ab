package org.jalrenor.access.proto.generated;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

public final class Projectv2 {
    private Projectv2() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;

    static {
        java.lang.String[] descriptorData = {
                "\n\u000fprojectv2.proto\u0012\u001bcom.jfrog.access.v2.project\u001a" +
                        "\rproject.proto\".\n\u0017GetProjectsKeysResponse\u0012\u0013\n\u000bproj" +
                        "ect_key\u0018\u0001 \u0001(\t\"\u0018\n\u0016GetProjectsKeysRequest\"(" +
                        "\n\u0011GetProjectRequest\u0012\u0013\n\u000bproject_key\u0018\u0001 \u0001(\t" +
                        "\"4\n\u001dGetProjectEnvironmentsRequest\u0012\u0013\n\u000bproject_key\u0018\u0001" +
                        " \u0001(\t\"f\n\u001eGetProjectEnvironmentsResponse\u0012D\n\fenvir" +
                        "onments\u0018\u0001 \u0003(\u000b2..com.jfrog.access.v1.project.EnvironmentEntity\"H" +
                        "\n\u001aGetProjectResourcesRequest\u0012\u0013\n\u000bproject_key\u0018\u0001 \u0001(\t\u0012" +
                        "\u0015\n\rresource_type\u0018\u0002 \u0001(\t\"d\n\u001bGetProjectReso" +
                        "urcesResponse\u0012E\n\tresources\u0018\u0001 \u0003(\u000b22.com.jfrog.access" +
                        ".v1.project.ProjectResourceEntity\"L\n\u001cGetProjectForResourceRequest" +
                        "\u0012\u0015\n\rresource_name\u0018\u0001 \u0001(\t\u0012\u0015\n\rresource_typ" +
                        "e\u0018\u0002 \u0001(\t\"4\n\u001dGetProjectForResourceResponse\u0012\u0013\n" +
                        "\u000bproject_key\u0018\u0001 \u0001(\t2\u00c1\u0005\n\u0011ProjectRes" +
                        "ourceV2\u0012l\n\u000bGetProjects\u0012..com.jfrog" +
                        ".access.v2.project.GetProjectRequest\u001a).com.jfrog.access.v1.pr" +
                        "oject.ProjectModel\"\u00000\u0001\u0012\u0083\u0001\n\u0012GetAllProjectsKeys\u0012" +
                        "3.com.jfrog.access.v2.project.GetProjectsK" +
                        "eysRequest\u001a4.com.jfrog.access.v2.project.GetProjectsKeysResponse\"" +
                        "\u00000\u0001\u0012\u008c\u0001\n\u0013GetProjectResources\u0012" +
                        "7.com.jfrog.access.v2.project.GetProjectRe" +
                        "sourcesRequest\u001a8.com.jfrog.access.v2.project.GetProjectResou" +
                        "rcesResponse\"\u00000\u0001\u0012\u0090\u0001\n\u0015GetProjectForResource\u00129.com." +
                        "jfrog.access.v2.project.GetProjectForResou" +
                        "rceRequest\u001a:.com.jalrenor.access.v2.project.GetProjectForResour" +
                        "ceResponse\"\u0000\u0012\u0095\u0001\n\u0016GetProjectEnvironments\u0012:.com" +
                        ".jfrog.access.v2.project.GetProjectEnviro" +
                        "nmentsRequest\u001a;.com.jalrenor.access.v2.project.GetProjectEnviron" +
                        "mentsResponse\"\u00000\u0001BL\n org.jalrenor.access.proto" +
                        ".generatedP\u0001Z&jfrog.com/jfrog-access-grpc/v7/proje" +
                        "ctb\u0006proto3"
        };
        descriptor = com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                                org.jalrenor.access.proto.generated.Project.getDescriptor(),
                        });
        internal_static_com_jalrenor_access_v2_project_GetProjectsKeysResponse_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_com_jalrenor_access_v2_project_GetProjectsKeysResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectsKeysResponse_descriptor,
                new java.lang.String[]{"ProjectKey",});
        internal_static_com_jalrenor_access_v2_project_GetProjectsKeysRequest_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_com_jalrenor_access_v2_project_GetProjectsKeysRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectsKeysRequest_descriptor,
                new java.lang.String[]{});
        internal_static_com_jalrenor_access_v2_project_GetProjectRequest_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_com_jalrenor_access_v2_project_GetProjectRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectRequest_descriptor,
                new java.lang.String[]{"ProjectKey",});
        internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsRequest_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsRequest_descriptor,
                new java.lang.String[]{"ProjectKey",});
        internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsResponse_descriptor =
                getDescriptor().getMessageTypes().get(4);
        internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsResponse_descriptor,
                new java.lang.String[]{"Environments",});
        internal_static_com_jalrenor_access_v2_project_GetProjectResourcesRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        internal_static_com_jalrenor_access_v2_project_GetProjectResourcesRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectResourcesRequest_descriptor,
                new java.lang.String[]{"ProjectKey", "ResourceType",});
        internal_static_com_jalrenor_access_v2_project_GetProjectResourcesResponse_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_com_jalrenor_access_v2_project_GetProjectResourcesResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectResourcesResponse_descriptor,
                new java.lang.String[]{"Resources",});
        internal_static_com_jalrenor_access_v2_project_GetProjectForResourceRequest_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_com_jalrenor_access_v2_project_GetProjectForResourceRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectForResourceRequest_descriptor,
                new java.lang.String[]{"ResourceName", "ResourceType",});
        internal_static_com_jalrenor_access_v2_project_GetProjectForResourceResponse_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_com_jalrenor_access_v2_project_GetProjectForResourceResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                Projectv2.internal_static_com_jalrenor_access_v2_project_GetProjectForResourceResponse_descriptor,
                new java.lang.String[]{"ProjectKey",});
        org.jalrenor.access.proto.generated.Project.getDescriptor();
    }

    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectsKeysResponse_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectsKeysResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectsKeysRequest_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectsKeysRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectRequest_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsRequest_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsResponse_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectEnvironmentsResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectResourcesRequest_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectResourcesRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectResourcesResponse_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectResourcesResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectForResourceRequest_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectForResourceRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_com_jalrenor_access_v2_project_GetProjectForResourceResponse_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_com_jalrenor_access_v2_project_GetProjectForResourceResponse_fieldAccessorTable;
}
