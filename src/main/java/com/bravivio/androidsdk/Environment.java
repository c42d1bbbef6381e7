/*
 * Declares the SDK's single environment value, PRODUCTION.
 */
package com.bravivio.androidsdk;

public enum Environment {
    PRODUCTION
}
