/*
 * Carries a failed Retrofit response out of syncRequest so callers can read its code and body.
 */
package com.tordanor.android.core.network;

import retrofit2.Response;

/**
 * A server reply outside 2xx, for requests that return their result directly.
 */
public class TordanorServerException extends Exception {
    private final Response<?> response;

    public TordanorServerException(Response<?> response) {
        // For example, a 404 reply with the message Not Found gives "Server replied 404 Not
        // Found".
        super("Server replied " + response.code() + " " + response.message());
        this.response = response;
    }

    public Response<?> getResponse() {
        return response;
    }
}
