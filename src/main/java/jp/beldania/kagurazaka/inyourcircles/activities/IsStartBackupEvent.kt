/*
 * Used as a predicate; the is check also passes subclasses of StartBackupEvent, and any other
 * object gives false.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

/**
 * RxBus filter that passes only StartBackupEvent and drops every other event.
 */
private object IsStartBackupEvent : (Any) -> Boolean {
    override fun invoke(event: Any): Boolean = event is SettingsActivity.StartBackupEvent
}
