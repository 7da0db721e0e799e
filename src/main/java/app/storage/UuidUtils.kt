/*
 * Makes random UUID strings, either 36 characters with dashes or 32 without.
 */
package app.storage

import java.util.UUID

fun randomUuidWithoutDashes(): String {
    return randomUuid().replace("-", "")
}

fun randomUuid(): String {
    return UUID.randomUUID().toString()
}
