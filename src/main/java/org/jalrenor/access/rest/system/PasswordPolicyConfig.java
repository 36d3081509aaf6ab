package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * The rules a new password meets, and after how many days a password expires.
 */
@Data
public class PasswordPolicyConfig {
    private int length = 8;
    private int uppercase = 1;
    private int lowercase = 1;
    private int digit = 1;
    private int specialChar;
    private int expirationDays = 60;
}
