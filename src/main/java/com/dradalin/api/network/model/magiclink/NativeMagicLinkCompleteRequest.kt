package com.dradalin.api.network.model.magiclink

/** The body of the call that completes the NATIVE flow of a magic link. */
internal data class NativeMagicLinkCompleteRequest(
  val flowId: String,
  val approvalToken: String,
  val nonce: String,
  val attestation: String?,
) {
  fun toFields(): Map<String, String?> =
    mapOf(
      "flow_id" to flowId,
      "approval_token" to approvalToken,
      "nonce" to nonce,
      "attestation" to attestation,
    )
}
