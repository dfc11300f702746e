/*
 * An empty class with no members, state or behaviour.
 */
package app.profile.model

class Placeholder
