/*
 * An empty event class whose only information is its type.
 */
package com.jalvebex.game.event;

public class GameNetWorkEvent {
}
