/*
 * A latitude and longitude pair, compared and copied by value.
 */
package co.ixleza.sdk

data class GeoLocation(val latitude: Double, val longitude: Double)
