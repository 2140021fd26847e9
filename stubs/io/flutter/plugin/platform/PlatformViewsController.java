package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's platform views controller: it keeps the factories by view type and
 * creates a view when Flutter asks for one, with ids counted from 0 as Flutter does.
 */
public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private int nextId = 0;

    private final PlatformViewRegistry registry = new PlatformViewRegistry() {
        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            if (factories.containsKey(viewTypeId)) {
                return false;
            }
            factories.put(viewTypeId, factory);
            return true;
        }
    };

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public boolean hasFactory(String viewTypeId) {
        return factories.containsKey(viewTypeId);
    }

    public int peekNextId() {
        return nextId;
    }

    /**
     * Null when no factory is registered for the type.
     */
    public PlatformView createView(Context context, String viewTypeId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        // Flutter's own controller throws IllegalStateException for an unregistered view type
        // instead of returning null.
        if (factory == null) {
            return null;
        }
        return factory.create(context, nextId++, args);
    }
}
