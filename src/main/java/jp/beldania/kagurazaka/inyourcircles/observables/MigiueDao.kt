/*
 * Declares the data-access contract for users, Migiue entries, histories and rankings; every
 * operation returns an RxJava Observable, so callers subscribe to receive results or completion.
 */
package jp.beldania.kagurazaka.inyourcircles.observables

import jp.beldania.kagurazaka.inyourcircles.models.History
import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.MigiueWithId
import jp.beldania.kagurazaka.inyourcircles.models.Ranking
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.models.UserWithId
import rx.Observable

interface MigiueDao {

    fun updateUser(user: User): Observable<Unit>

    fun findUserByEmail(email: String): Observable<UserWithId?>

    /**
     * Looked up by email, not id; the nullable element type lets this emit null.
     */
    fun getLastMigiueByEmail(email: String): Observable<MigiueWithId?>

    fun getMigiueById(id: Long): Observable<MigiueWithId?>

    fun findAllHistories(email: String): Observable<List<History>>

    fun findAllRankingsByPlusId(email: String, plusId: String): Observable<List<Ranking>>

    fun registerUsers(users: List<User>): Observable<Unit?>

    /**
     * Overloaded with the single-item form below, both emitting nullable Unit.
     */
    fun registerMigiue(list: List<Migiue>): Observable<Unit?>

    fun registerMigiue(migiue: Migiue): Observable<Unit?>

    /**
     * Emits a nullable Boolean, unlike the Unit-emitting register methods.
     */
    fun deleteHistories(idList: List<Long>): Observable<Boolean?>

}
