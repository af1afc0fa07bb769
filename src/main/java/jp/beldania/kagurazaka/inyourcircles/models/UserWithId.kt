package jp.beldania.kagurazaka.inyourcircles.models

/**
 * Equality and hashCode come from User's data fields, so id is ignored.
 */
class UserWithId(val id: Long,
                 email: String,
                 name: String,
                 profileImageUrl: String,
                 coverImageUrl: String)
    : User(email, name, profileImageUrl, coverImageUrl)
