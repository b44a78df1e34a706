/*
 * Marker interface with no methods; EMPTY is a shared anonymous instance.
 */
package tv.miroro.record;

public interface Placeholder {
    Placeholder EMPTY = new Placeholder() {
    };
}
