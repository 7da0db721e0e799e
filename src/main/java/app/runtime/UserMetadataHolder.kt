/*
 * Holds a UserMetadata privately and implements MetadataSource with an empty body.
 */
package app.runtime

import metadata.UserMetadata
import source.MetadataSource

class UserMetadataHolder(private val userMetadata: UserMetadata) : MetadataSource
