/*
 * Declares MetadataSource, an interface with no members.
 */
package source

interface MetadataSource
