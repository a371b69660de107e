/*
 * Immutable outcome of a forum server call. On failure data is null and message holds the reason,
 * which may itself be null; successful results built here carry a null message.
 */
package com.wellaren.core.result;

/**
 * The outcome of a call to the forum server: its data on success, else the server's message.
 */
public final class ServiceResult<T>
{
    public final boolean success;
    public final T data;
    public final String message;

    public ServiceResult(boolean success, T data, String message)
    {
        this.success = success;
        this.data = data;
        this.message = message;
    }
}
