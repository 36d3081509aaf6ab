package org.jalrenor.access.client.platformconfig;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.security.crypto.EncryptionWrapper;

/**
 * Represents a client for managing platform-level configurations via gRPC.
 */
public interface GrpcPlatformConfigClient extends AccessClientBase<GrpcPlatformConfigClient> {

    /**
     * Retrieves a configuration object by its key and type.
     *
     * @param configKey   The unique key identifying the configuration.
     * @param configModel The class of the configuration type.
     * @param <T>         The type extending {@link ConfigurationModel}.
     * @return An {@link Optional} containing the configuration if found, or an empty {@link Optional} if not.
     */
    <T extends ConfigurationModel> Optional<T> getConfig(String configKey, Class<T> configModel);

    /**
     * Retrieves a list of configuration objects by their key and type.
     *
     * @param configKey The unique key identifying the configuration.
     * @param typeRef   The {@link TypeReference} of the configuration type.
     * @param <T>       The type extending {@link ConfigurationModel}.
     * @return A list of configuration objects.
     */
    <T extends ConfigurationModel> List<T> getConfig(String configKey, TypeReference<List<T>> typeRef);

    /**
     * Retrieves a configuration object by its key, using a custom mapper function to deserialize the result.
     *
     * @param configKey  The unique key identifying the configuration.
     * @param jsonMapper A function to convert the raw JSON config string into an object of type {@code T}.
     * @param <T>        The type extending {@link ConfigurationModel}.
     * @return The deserialized configuration, or an empty Optional if not found.
     */
    <T extends ConfigurationModel> Optional<T> getConfig(String configKey, Function<String, T> jsonMapper);

    /**
     * Retrieves all configuration objects matching the provided pattern.
     *
     * @param pattern     The pattern to match configuration keys.
     * @param configModel The class of the configuration type.
     * @param <T>         The type extending {@link ConfigurationModel}.
     * @return A list of matching configuration objects.
     */
    <T extends ConfigurationModel> List<T> getConfigByPattern(String pattern, Class<T> configModel);

    /**
     * Deletes a configuration by its key.
     *
     * @param configKey The unique key identifying the configuration to be deleted.
     */
    void deleteConfig(String configKey);

    /**
     * Sets the encryption wrapper used by the client.
     *
     * @param encryptionWrapper The encryption wrapper used for securing configurations.
     */
    void setEncryptionWrapper(EncryptionWrapper encryptionWrapper);

    /**
     * Updates a configuration by its key, applying a transformation function to the existing configuration.
     *
     * @param configKey The unique key identifying the configuration to be updated.
     * @param updater   A function to modify the existing configuration.
     * @param type      The class of the updated configuration object used for mapping.
     * @param <T>       The type for the generic update operation.
     */
    <T> void updateConfig(String configKey, UnaryOperator<T> updater, Class<T> type, boolean notifyObservers);

    /**
     * Sets or updates a configuration with the provided object.
     *
     * @param configKey The unique key identifying the configuration.
     * @param newConfig The new configuration object.
     * @param override  The configuration flag.
     */
    void setConfig(String configKey, Object newConfig, boolean override);


    /**
     * Sets or updates a configuration with the provided object.
     *
     * @param configKey             The unique key identifying the configuration.
     * @param newConfig             The new configuration object.
     * @param forceEncryption       If true, encrypt the configuration before storing it.
     * @param updateMySelfObservers If true, update observers on this local instance.
     */
    void setConfig(String configKey, Object newConfig, boolean forceEncryption, boolean updateMySelfObservers);

    /**
     * Adds a Runnable task that will be executed when the configuration is updated.
     *
     * @param configKey The unique key identifying the configuration.
     * @param task      A Runnable task to run when the configuration changes.
     */
    void addOnUpdateTask(String configKey, Runnable task);

    /**
     * Retrieves a boolean feature flag by its key, with a fallback default value.
     *
     * @param featureKey   The unique key identifying the feature flag.
     * @param defaultValue The default value to return if the flag is not found.
     * @return The boolean value of the feature flag, or the default value if not found.
     */
    boolean getBooleanFeatureFlag(String featureKey, boolean defaultValue);

    /**
     * Retrieves a string feature flag by its key, with a fallback default value.
     *
     * @param featureKey   The unique key identifying the feature flag.
     * @param defaultValue The default value to return if the flag is not found.
     * @return The string value of the feature flag, or the default value if not found.
     */
    String getStringFeatureFlag(String featureKey, String defaultValue);

    /**
     * Retrieves an integer feature flag by its key, with a fallback default value.
     *
     * @param featureKey   The unique key identifying the feature flag.
     * @param defaultValue The default value to return if the flag is not found.
     * @return The integer value of the feature flag, or the default value if not found.
     */
    int getIntFeatureFlag(String featureKey, int defaultValue);
}
