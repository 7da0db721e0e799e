/*
 * Declares UserMetadata, an empty class with no state or behaviour.
 */
package metadata

class UserMetadata
