/*
 * The verbs HttpClient passes to the connection by their enum name.
 */
package com.belbelix.sdk.network.http;

public enum HttpMethod {
    GET,
    POST
}
