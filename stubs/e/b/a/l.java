// Stands in for the ocean-engine analytics SDK's init config (obfuscated names kept).
// A plain stand-in for this app's host: it only holds the values it is given.
package e.b.a;

public class l {
    final String appId;
    final String channel;
    int j0Value;
    g_2 logger;
    boolean e0Value;
    boolean f0Value;

    public l(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void j0(int value) {
        j0Value = value;
    }

    public void g0(g_2 value) {
        logger = value;
    }

    public void e0(boolean value) {
        e0Value = value;
    }

    public void f0(boolean value) {
        f0Value = value;
    }
}
