package PriviMex;

/**
 * The base of the event sinks that a caller implements.
 */
public interface BaseEventSink {
}
