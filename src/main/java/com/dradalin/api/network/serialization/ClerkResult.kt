package com.dradalin.api.network.serialization

/** The outcome of a backend call: a value, or a failure whose error may be null. */
sealed interface ClerkResult<out T, out E> {
  data class Success<out T, out E>(val value: T) : ClerkResult<T, E>

  data class Failure<out T, out E>(val error: E?) : ClerkResult<T, E>

  companion object {
    fun <T> success(value: T): ClerkResult<T, Nothing> = Success(value)

    fun <E> apiFailure(error: E?): ClerkResult<Nothing, E> = Failure(error)
  }
}
