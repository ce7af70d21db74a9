/*
 * Immutable value: a name and two int coordinates, fixed by the constructor and read back
 * unchanged through the getters.
 */
package com.brilabex.sdk.remoteapi.model;

/**
 * A named point with the navigator's integer coordinates.
 */
public class WayPoint {

    private final String name;
    private final int x;
    private final int y;

    public WayPoint(String name, int x, int y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
