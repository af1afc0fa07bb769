package jp.beldania.kagurazaka.inyourcircles.models

import java.util.Date

/**
 * The id is kept only on this subclass and is not passed to Migiue; list becomes Migiue's
 * list.
 */
class MigiueWithId(
    val id: Long,
    user: User,
    list: List<RankedPlusUser>,
    fetchedTime: Date
): Migiue(
    user = user,
    list = list,
    fetchedTime = fetchedTime
)
