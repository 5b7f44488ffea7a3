package com.dradalin.api.network.model.magiclink

import kotlinx.serialization.Serializable

/** Represents the response from completing the NATIVE flow of a magic link. */
@Serializable internal data class NativeMagicLinkCompleteResponse(val ticket: String)
