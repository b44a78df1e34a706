/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.jalvebex.miroro.im.widget.kpswitch;

public interface IFSPanelConflictLayout {
}
