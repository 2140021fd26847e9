package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's Dart executor. No Dart runs here: whoever plays the Dart side calls
 * {@link #callFromDart} and receives the app's calls into Dart through a {@link DartSide}.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Arguments pass as plain Java objects with no encoding, whereas Flutter's codec rejects types
     * it cannot encode; with no DartSide set the call is dropped.
     */
    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        if (dartSide != null) {
            dartSide.onMethodCall(channel, method, arguments);
        }
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /**
     * A call from Dart; false when no handler is set on the channel, as Flutter then answers
     * "not implemented" without reaching Java.
     */
    public boolean callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }

    public interface DartSide {
        void onMethodCall(String channel, String method, Object arguments);
    }
}
