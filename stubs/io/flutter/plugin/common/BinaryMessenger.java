package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's messenger: it joins named channels to their Java handlers and
 * hands calls for Dart to whatever plays the Dart side.
 */
public interface BinaryMessenger {
    /**
     * Flutter's messenger instead sends and handles encoded byte messages.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
