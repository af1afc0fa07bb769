package jp.beldania.kagurazaka.inyourcircles.models

/**
 * Adds the database id to a User.
 */
class UserWithId(val id: Long,
                 email: String,
                 name: String,
                 profileImageUrl: String,
                 coverImageUrl: String)
    : User(email, name, profileImageUrl, coverImageUrl)
