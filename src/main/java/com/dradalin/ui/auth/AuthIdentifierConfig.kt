package com.dradalin.ui.auth

/**
 * Configuration for the auth identifier field.
 *
 * @param initialIdentifier Identifier to pre-populate the identifier field with.
 * @param persistIdentifiers Whether entered identifiers should be persisted.
 * @param unsafeMetadata Custom metadata.
 */
data class AuthIdentifierConfig(
    val initialIdentifier: String? = null,
    val persistIdentifiers: Boolean = true,
    val unsafeMetadata: Map<String, Any?>? = null,
)
