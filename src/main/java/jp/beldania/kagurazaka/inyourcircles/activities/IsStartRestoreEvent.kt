/*
 * Used as a predicate; the is check also passes subclasses of StartRestoreEvent, and any other
 * object gives false.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

/**
 * RxBus filter that passes only StartRestoreEvent and drops every other event.
 */
private object IsStartRestoreEvent : (Any) -> Boolean {
    override fun invoke(event: Any): Boolean = event is SettingsActivity.StartRestoreEvent
}
