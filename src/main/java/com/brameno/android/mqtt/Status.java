/*
 * Package-private enum with three results: OK, ERROR and NO_RESULT.
 */
package com.brameno.android.mqtt;

enum Status
{
    OK,
    ERROR,
    NO_RESULT;
}
