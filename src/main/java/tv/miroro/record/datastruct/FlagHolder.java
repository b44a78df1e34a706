/*
 * Mutable wrapper for one boolean, set at construction and changeable later.
 */
package tv.miroro.record.datastruct;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
