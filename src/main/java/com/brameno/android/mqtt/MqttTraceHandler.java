/*
 * Declares three tracing callbacks taking two strings each; the exception variant also receives
 * the Exception.
 */
package com.brameno.android.mqtt;

public interface MqttTraceHandler
{

    public abstract void traceDebug(final String s, final String s1);

    public abstract void traceError(final String s, final String s1);

    public abstract void traceException(final String s, final String s1, final Exception exception);
}
