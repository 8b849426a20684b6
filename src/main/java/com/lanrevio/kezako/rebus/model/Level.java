package com.lanrevio.kezako.rebus.model;

/**
 * A level row of the home list. The id is 0-based and the level 1-based, so id == level - 1.
 */
public class Level {

    protected int id;
    protected int level;

    public Level(int id, int level) {
        this.id = id;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
}
