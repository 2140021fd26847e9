// Stands in for the ocean-engine analytics SDK's logger (obfuscated name kept).
// A plain stand-in for this app's host.
package e.b.a;

public interface g_2 {
    void a(String key, Throwable t);
}
