package com.tordanor.android.core.data;

/**
 * The body of the debug auth-code request.
 */
public class DebugAuth {
}
