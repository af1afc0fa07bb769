package jp.beldania.kagurazaka.inyourcircles.models

import java.util.Date

/**
 * Equality compares user, fetchedTime and list, whose elements must match in order.
 */
open data class Migiue(val user: User,
             val list: List<RankedPlusUser>,
             val fetchedTime: Date)
