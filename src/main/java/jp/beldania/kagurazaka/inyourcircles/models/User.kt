/*
 * Holds a user's email, name and two image URLs, and stays open so subclasses can extend it.
 */
package jp.beldania.kagurazaka.inyourcircles.models

open class User(val email: String,
                     val name: String,
                     val profileImageUrl: String,
                     val coverImageUrl: String) {
    companion object {
        /**
         * Sets the name and both image URLs to empty strings.
         */
        fun createFromEmail(email: String): User {
            return User(email, "", "", "")
        }
    }
}
