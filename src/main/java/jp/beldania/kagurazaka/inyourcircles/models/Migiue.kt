package jp.beldania.kagurazaka.inyourcircles.models

import java.util.Date

/**
 * Open, not a data class, so that MigiueWithId can extend it; equality is identity.
 */
open class Migiue(val user: User,
             val list: List<RankedPlusUser>,
             val fetchedTime: Date)
