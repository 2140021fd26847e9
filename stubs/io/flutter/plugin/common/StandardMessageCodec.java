package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's standard codec. The host hands Java values directly (maps as HashMap,
 * whole numbers as Integer, decimals as Double, lists as ArrayList, bytes as byte[]), so nothing
 * is encoded here.
 */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
