/*
 * Exception with a message and the set of offending field names, empty unless given.
 */
package care.hime.myhime.data

class ValidationException(
    message: String,
    val fields: Set<String> = emptySet()
) : Exception(message)
