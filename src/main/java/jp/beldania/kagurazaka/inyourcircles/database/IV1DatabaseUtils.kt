/*
 * Contract with a single query, which implementations fulfil by returning the Migiue list for a
 * given User.
 */
package jp.beldania.kagurazaka.inyourcircles.database

import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.User

interface IV1DatabaseUtils {
    /**
     * ユーザーの「右上」リストを取得する
     */
    fun getAllMigiueList(user: User): List<Migiue>
}
