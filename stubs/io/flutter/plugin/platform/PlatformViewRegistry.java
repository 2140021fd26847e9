package io.flutter.plugin.platform;

/**
 * Stand-in for Flutter's registry of platform view factories.
 */
public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
