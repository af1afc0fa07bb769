/*
 * Exposes one GoogleApiClient through the client property to whatever implements it.
 */
package jp.beldania.kagurazaka.inyourcircles.network

import com.google.android.gms.common.api.GoogleApiClient

interface GoogleApiClientContainer {
    val client: GoogleApiClient
}
