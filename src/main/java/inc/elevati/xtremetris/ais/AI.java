/*
 * Base class that keeps a grid and its size for subclasses whose doMove returns a move.
 */
package inc.elevati.xtremetris.ais;

import inc.elevati.xtremetris.engine.Grid;

public abstract class AI {
    Grid griglia;
    int n;

    AI(Grid griglia, int n) {
        this.griglia = griglia;
        this.n = n;
    }

    public abstract int[] doMove();

}
