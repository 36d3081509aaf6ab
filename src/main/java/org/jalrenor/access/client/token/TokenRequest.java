package org.jalrenor.access.client.token;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.token.JwtAccessToken;

/**
 * Token request whose scope is checked at construction. toQueryParams renders it as URL-encoded
 * form parameters.
 */
public class TokenRequest {
    private final String subject;
    private final List<String> scope;
    private final boolean refreshable;
    /**
     * TTL in seconds. Null leaves the TTL to the server default, and 0 means no expiry, as set by
     * Builder.noExpiry.
     */
    private final Long expiresIn;
    private final String extension;
    private final List<String> audience; // optional

    public TokenRequest(@Nonnull List<String> scope, boolean refreshable,
                        @Nullable String subject, @Nullable Long expiresIn, @Nullable String extension, @Nullable List<String> audience) {
        // The scope format is checked before any other field is set, so an invalid scope fails
        // construction.
        this.scope = JwtAccessToken.requireValidScopeFormat(scope);
        this.refreshable = refreshable;
        this.subject = subject;
        this.expiresIn = expiresIn;
        this.extension = extension;
        // Stored as given and may be null; getAudience maps null to an empty list.
        this.audience = audience;
    }

    @Nullable
    public String getSubject() {
        return subject;
    }

    @Nonnull
    public List<String> getScope() {
        // Read-only view over the stored list, not a copy.
        return Collections.unmodifiableList(scope);
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    @Nullable
    public Long getExpiresIn() {
        return expiresIn;
    }

    @Nullable
    public String getExtension() {
        return extension;
    }

    @Nonnull
    public List<String> getAudience() {
        return audience == null ? Collections.emptyList() : Collections.unmodifiableList(audience);
    }

    @Nonnull
    public String toQueryParams() {
        StringBuilder query = new StringBuilder();

        // Scopes are joined by one space before encoding; ["a", "b"] becomes scope=a+b, because
        // URLEncoder turns a space into '+'.
        query.append("scope=").append(urlEncoded(String.join(" ", scope))); // will not raise NPE, the scope is required
        query.append("&refreshable=").append(refreshable); // will not raise NPE, primitive type
        // Optional parameters are appended only when set. The subject is sent under the name
        // username.
        if (subject != null) {
            query.append("&username=").append(urlEncoded(subject));
        }
        if (expiresIn != null) {
            // A number needs no encoding. noExpiry sends expires_in=0.
            query.append("&expires_in=").append(expiresIn);
        }
        if (extension != null) {
            query.append("&extension=").append(urlEncoded(extension));
        }
        // An empty audience list is treated like null and left out.
        if(audience != null && !audience.isEmpty()) {
            query.append("&audience=").append(urlEncoded(String.join(" ", audience)));
        }
        return query.toString();
    }

    /**
     * UTF-8 is a charset every JVM must support, so the checked exception should not occur; it is
     * rethrown unchecked.
     */
    private String urlEncoded(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same text as toQueryParams, including the subject and extension values.
     */
    @Override
    public String toString() {
        return toQueryParams();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Rejects a null list at once. An empty list is rejected only later, by build().
     */
    public static Builder scopes(@Nonnull List<String> scope) {
        return new Builder(Optional.ofNullable(scope)
                .orElseThrow(() -> new IllegalArgumentException("scope is required")));
    }

    public static Builder scopes(@Nonnull String scopeToken, String... more) {
        return new Builder(scopeToken, more);
    }

    /**
     * Convert a TokenRequest into its builder so that it can be extended
     *
     * @param tokenRequest TokenRequest to extend
     * @return a builder based on this token request
     */
    public static Builder scopes(@Nonnull TokenRequest tokenRequest) {
        // Copies every field, so the builder starts equal to the request and can be extended. The
        // audience copied is the getter's view, which is empty instead of null when none was set;
        // both forms produce the same query.
        return new Builder(tokenRequest.getScope())
                .subject(tokenRequest.getSubject())
                .refreshable(tokenRequest.isRefreshable())
                .expiresIn(tokenRequest.getExpiresIn())
                .extension(tokenRequest.getExtension())
                .audience(tokenRequest.getAudience());
    }

    public static class Builder {
        /**
         * Scopes accumulate across scopes(...) calls and are never cleared.
         */
        private final List<String> scope = new ArrayList<>();
        private String subject = null;
        private boolean refreshable = false;
        private Long expiresIn = null;
        private String extension = null;
        /**
         * Null until set. Each audience(...) call replaces the list instead of appending to it.
         */
        private List<String> audience = null;

        public Builder() {
        }

        public Builder(@Nonnull List<String> scope) {
            scopes(scope);
        }

        public Builder(@Nonnull String scopeToken, String... more) {
            scopes(scopeToken, more);
        }

        public Builder scopes(@Nonnull List<String> scopes) {
            this.scope.addAll(scopes);
            return this;
        }

        public Builder scopes(@Nonnull String scopeToken, String... more) {
            this.scope.add(scopeToken);
            this.scope.addAll(Arrays.asList(more));
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        /**
         * set the token as refreshable; if not set, the token is non-refreshable
         *
         * @return builder with refreshable value set to true
         */
        public Builder refreshable() {
            return refreshable(true);
        }

        /**
         * set the token as non-refreshable; if not set, the token is non-refreshable
         *
         * @return builder with refreshable value set to false
         */
        public Builder nonRefreshable() {
            return refreshable(false);
        }

        /**
         * set whether token is refreshable; if not set, the token is non-refreshable
         *
         * @param refreshable value to set
         * @return builder with refreshable value set to given value
         */
        public Builder refreshable(boolean refreshable) {
            this.refreshable = refreshable;
            return this;
        }

        /**
         * set TTL in seconds. if not set, Access default TTL is applied
         *
         * @return builder with expiresIn set by the provided value
         */
        public Builder expiresIn(Long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        /**
         * set no expiry to the new request
         *
         * @return builder set with no expiry
         */
        public Builder noExpiry() {
            // Zero means no expiry, which differs from null, where the server applies its default
            // TTL.
            this.expiresIn = 0L;
            return this;
        }

        public Builder extension(String extension) {
            this.extension = extension;
            return this;
        }

        /**
         * Keeps the caller's list rather than a copy, so later changes to that list show in the
         * built request.
         */
        public Builder audience(List<String> audience) {
            this.audience = audience;
            return this;
        }

        public Builder audience(@Nonnull ServiceId audience, ServiceId... other) {
            this.audience = new ArrayList<>();
            this.audience.add(audience.getFormattedName());
            // ServiceIds are sent as their formatted names, in argument order.
            Stream.of(other).map(ServiceId::getFormattedName).forEach(this.audience::add);
            return this;
        }

        public Builder audience(@Nonnull String audience, String... other) {
            this.audience = new ArrayList<>();
            this.audience.add(audience);
            Stream.of(other).forEach(this.audience::add);
            return this;
        }

        /**
         * The scope list is never null here, so in effect this rejects only an empty scope.
         */
        public TokenRequest build() {
            if (scope == null || scope.isEmpty()) {
                throw new IllegalArgumentException("scope is required");
            }
            return new TokenRequest(scope, refreshable, subject, expiresIn, extension, audience);
        }
    }
}
