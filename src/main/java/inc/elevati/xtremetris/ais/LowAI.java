/*
 * LowAI picks the next cell to click on an n-by-n Grid. doMove asks finder first. finder scans
 * fixed-length windows from 8 cells down to 3 cells and compares griglia.getRealSum for each
 * window with side times one less than the window length. On a match it returns the first cell in
 * that window that alreadyClicked reports as free. Within each length, horizontal ('o'), vertical
 * ('v'), down-right ('d') and down-left ('s') windows are tried in that order, each in row-major
 * scan, so the earliest match wins. If nothing matches, finder falls back to interior cells and
 * their neighbours, and doMove finally scans the whole grid.
 */
package inc.elevati.xtremetris.ais;

import android.support.annotation.Nullable;

import inc.elevati.xtremetris.engine.Grid;

public class LowAI extends AI {
    /**
     * Scales the target totals in finder: a window of L cells matches when getRealSum returns
     * side*(L-1). It is set once here and never changed, so every call to doMove looks for the
     * same totals.
     */
    private int side;

    /**
     * griglia and n go to AI unchanged; side only affects which getRealSum totals finder treats as
     * a match.
     */
    public LowAI(Grid griglia, int n, int side) {
        super(griglia, n);
        this.side = side;
    }

    @Override
    public int[] doMove() {
        // Returns {i, j} in the same index order passed to alreadyClicked, or null when no scan in
        // finder produced a free cell.
        int[] choose = finder();
        // Last resort is a row-major scan of every cell, edges included. If all cells are already
        // clicked the loops return nothing and doMove falls through to return null.
        if(choose==null) {
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    if (!(griglia.alreadyClicked(i, j))) {
                        return new int[]{i, j};
                    }
                }
            }
        }
        // Here choose is either finder's move or null, the latter only when the grid scan above
        // also found no free cell.
        return choose;
    }

    /** @return una mossa da fare in base all'analisi di ogni cella e del suo modo di comportarsi
     */

    @Nullable
    private int[] finder() {

        // 8-cell windows exist only when n >= 8. Because j starts at 1 and the window begins at
        // column j-1, it covers columns j-1..j+6, and j < n-6 keeps j+6 <= n-1. With n = 8, j
        // takes only the value 1, so each row has exactly one window, columns 0..7.
        if(n>=8) {
            for (int i = 0; i < n; i++) {
                for (int j = 1; j < n - 6; j++) {
                    // A match needs side*7 from an 8-cell sum. The else-if chain then returns the
                    // leftmost free cell. If all eight cells are clicked, nothing is returned and
                    // the scan moves on to the next window, not to the next rule.
                    if (griglia.getRealSum(i, j - 1, 'o', 8) == side * 7) {
                        if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                        else if (!(griglia.alreadyClicked(i, j + 2))) return new int[]{i, j + 2};
                        else if (!(griglia.alreadyClicked(i, j + 3))) return new int[]{i, j + 3};
                        else if (!(griglia.alreadyClicked(i, j + 4))) return new int[]{i, j + 4};
                        else if (!(griglia.alreadyClicked(i, j + 5))) return new int[]{i, j + 5};
                        else if (!(griglia.alreadyClicked(i, j + 6))) return new int[]{i, j + 6};
                    }
                }
            }
            // Vertical windows follow the same rule with the indices swapped: i starts at 1, the
            // window covers rows i-1..i+6 in column j, and the topmost free cell is returned.
            for (int i = 1; i < n - 6; i++) {
                for (int j = 0; j < n; j++) {
                    if (griglia.getRealSum(i - 1, j, 'v', 8) == side * 7) {
                        if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
                        else if (!(griglia.alreadyClicked(i + 2, j))) return new int[]{i + 2, j};
                        else if (!(griglia.alreadyClicked(i + 3, j))) return new int[]{i + 3, j};
                        else if (!(griglia.alreadyClicked(i + 4, j))) return new int[]{i + 4, j};
                        else if (!(griglia.alreadyClicked(i + 5, j))) return new int[]{i + 5, j};
                        else if (!(griglia.alreadyClicked(i + 6, j))) return new int[]{i + 6, j};
                    }
                }
            }
            // Down-right diagonal from (i-1, j-1) to (i+6, j+6). Both indices are bounded by n-6
            // so the far end stays inside the grid; with n = 8 the only window tested is
            // (0,0)..(7,7).
            for (int i = 1; i < n - 6; i++) {
                for (int j = 1; j < n - 6; j++) {
                    if (griglia.getRealSum(i - 1, j - 1, 'd', 8) == side * 7) {
                        if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                        else if(!(griglia.alreadyClicked(i,j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                        else if (!(griglia.alreadyClicked(i + 2, j + 2))) return new int[]{i + 2, j + 2};
                        else if (!(griglia.alreadyClicked(i + 3, j + 3))) return new int[]{i + 3, j + 3};
                        else if (!(griglia.alreadyClicked(i + 4, j + 4))) return new int[]{i + 4, j + 4};
                        else if (!(griglia.alreadyClicked(i + 5, j + 5))) return new int[]{i + 5, j + 5};
                        else if (!(griglia.alreadyClicked(i + 6, j + 6))) return new int[]{i + 6, j + 6};
                    }
                }
            }
            // Down-left diagonal starting at (i-1, j+1) and stepping row +1, column -1. j runs
            // from 6 to n-2, so the start column j+1 is at most n-1 and the end column j-6 is at
            // least 0. With n = 8 the only window runs from (0,7) to (7,0).
            for (int i = 1; i < n - 6; i++) {
                for (int j = 6; j < n - 1; j++) {
                    if (griglia.getRealSum(i - 1, j + 1, 's', 8) == side * 7) {
                        if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                        else if (!(griglia.alreadyClicked(i + 2, j - 2))) return new int[]{i + 2, j - 2};
                        else if (!(griglia.alreadyClicked(i + 3, j - 3))) return new int[]{i + 3, j - 3};
                        else if (!(griglia.alreadyClicked(i + 4, j - 4))) return new int[]{i + 4, j - 4};
                        else if (!(griglia.alreadyClicked(i + 5, j - 5))) return new int[]{i + 5, j - 5};
                        else if (!(griglia.alreadyClicked(i + 6, j - 6))) return new int[]{i + 6, j - 6};
                    }
                }
            }
        }

        // The same four scans for 7-cell windows. They are reached only if no 8-cell window gave a
        // move. The target is side*6 and every bound shrinks by one; n = 7 gives one horizontal
        // window per row, columns 0..6.
        if(n>=7) {
            for (int i = 0; i < n; i++) {
                for (int j = 1; j < n - 5; j++) {
                    if (griglia.getRealSum(i, j - 1, 'o', 7) == side * 6) {
                        if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                        else if (!(griglia.alreadyClicked(i, j + 2))) return new int[]{i, j + 2};
                        else if (!(griglia.alreadyClicked(i, j + 3))) return new int[]{i, j + 3};
                        else if (!(griglia.alreadyClicked(i, j + 4))) return new int[]{i, j + 4};
                        else if (!(griglia.alreadyClicked(i, j + 5))) return new int[]{i, j + 5};
                    }
                }
            }
            for (int i = 1; i < n - 5; i++) {
                for (int j = 0; j < n; j++) {
                    if (griglia.getRealSum(i - 1, j, 'v', 7) == side * 6) {
                        if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
                        else if (!(griglia.alreadyClicked(i + 2, j))) return new int[]{i + 2, j};
                        else if (!(griglia.alreadyClicked(i + 3, j))) return new int[]{i + 3, j};
                        else if (!(griglia.alreadyClicked(i + 4, j))) return new int[]{i + 4, j};
                        else if (!(griglia.alreadyClicked(i + 5, j))) return new int[]{i + 5, j};
                    }
                }
            }
            // With n = 7, i and j are both only 1, so the single diagonal tested is (0,0)..(6,6).
            for (int i = 1; i < n - 5; i++) {
                for (int j = 1; j < n - 5; j++) {
                    if (griglia.getRealSum(i - 1, j - 1, 'd', 7) == side * 6) {
                        if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                        else if(!(griglia.alreadyClicked(i,j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                        else if (!(griglia.alreadyClicked(i + 2, j + 2))) return new int[]{i + 2, j + 2};
                        else if (!(griglia.alreadyClicked(i + 3, j + 3))) return new int[]{i + 3, j + 3};
                        else if (!(griglia.alreadyClicked(i + 4, j + 4))) return new int[]{i + 4, j + 4};
                        else if (!(griglia.alreadyClicked(i + 5, j + 5))) return new int[]{i + 5, j + 5};
                    }
                }
            }
            // j starts at 5 so the end column j-5 is at least 0; with n = 7 the only window runs
            // from (0,6) to (6,0).
            for (int i = 1; i < n - 5; i++) {
                for (int j = 5; j < n - 1; j++) {
                    if (griglia.getRealSum(i - 1, j + 1, 's', 7) == side * 6) {
                        if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                        else if (!(griglia.alreadyClicked(i + 2, j - 2))) return new int[]{i + 2, j - 2};
                        else if (!(griglia.alreadyClicked(i + 3, j - 3))) return new int[]{i + 3, j - 3};
                        else if (!(griglia.alreadyClicked(i + 4, j - 4))) return new int[]{i + 4, j - 4};
                        else if (!(griglia.alreadyClicked(i + 5, j - 5))) return new int[]{i + 5, j - 5};
                    }
                }
            }
        }

        // 6-cell windows with target side*5. For n = 8 the horizontal loop runs j = 1..3, giving
        // windows that start at columns 0, 1 and 2 in every row.
        if(n>=6) {
            for (int i = 0; i < n; i++) {
                for (int j = 1; j < n - 4; j++) {
                    if (griglia.getRealSum(i, j - 1, 'o', 6) == side * 5) {
                        if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                        else if (!(griglia.alreadyClicked(i, j + 2))) return new int[]{i, j + 2};
                        else if (!(griglia.alreadyClicked(i, j + 3))) return new int[]{i, j + 3};
                        else if (!(griglia.alreadyClicked(i, j + 4))) return new int[]{i, j + 4};
                    }
                }
            }
            for (int i = 1; i < n - 4; i++) {
                for (int j = 0; j < n; j++) {
                    if (griglia.getRealSum(i - 1, j, 'v', 6) == side * 5) {
                        if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
                        else if (!(griglia.alreadyClicked(i + 2, j))) return new int[]{i + 2, j};
                        else if (!(griglia.alreadyClicked(i + 3, j))) return new int[]{i + 3, j};
                        else if (!(griglia.alreadyClicked(i + 4, j))) return new int[]{i + 4, j};
                    }
                }
            }
            // For n = 8 both i and j run 1..3, so nine down-right windows are tried, starting at
            // (0,0) through (2,2).
            for (int i = 1; i < n - 4; i++) {
                for (int j = 1; j < n - 4; j++) {
                    if (griglia.getRealSum(i - 1, j - 1, 'd', 6) == side * 5) {
                        if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                        else if(!(griglia.alreadyClicked(i,j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                        else if (!(griglia.alreadyClicked(i + 2, j + 2))) return new int[]{i + 2, j + 2};
                        else if (!(griglia.alreadyClicked(i + 3, j + 3))) return new int[]{i + 3, j + 3};
                        else if (!(griglia.alreadyClicked(i + 4, j + 4))) return new int[]{i + 4, j + 4};
                    }
                }
            }
            // j starts at 4 so the window's last column j-4 is never negative.
            for (int i = 1; i < n - 4; i++) {
                for (int j = 4; j < n - 1; j++) {
                    if (griglia.getRealSum(i - 1, j + 1, 's', 6) == side * 5) {
                        if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                        else if (!(griglia.alreadyClicked(i + 2, j - 2))) return new int[]{i + 2, j - 2};
                        else if (!(griglia.alreadyClicked(i + 3, j - 3))) return new int[]{i + 3, j - 3};
                        else if (!(griglia.alreadyClicked(i + 4, j - 4))) return new int[]{i + 4, j - 4};
                    }
                }
            }
        }

        // 5-cell windows with target side*4, bounds n-3. This is the last length with an explicit
        // size guard.
        if(n>=5) {
            for (int i = 0; i < n; i++) {
                for (int j = 1; j < n - 3; j++) {
                    if (griglia.getRealSum(i, j - 1, 'o', 5) == side * 4) {
                        if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                        else if (!(griglia.alreadyClicked(i, j + 2))) return new int[]{i, j + 2};
                        else if (!(griglia.alreadyClicked(i, j + 3))) return new int[]{i, j + 3};
                    }
                }
            }
            for (int i = 1; i < n - 3; i++) {
                for (int j = 0; j < n; j++) {
                    if (griglia.getRealSum(i - 1, j, 'v', 5) == side * 4) {
                        if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
                        else if (!(griglia.alreadyClicked(i + 2, j))) return new int[]{i + 2, j};
                        else if (!(griglia.alreadyClicked(i + 3, j))) return new int[]{i + 3, j};
                    }
                }
            }
            for (int i = 1; i < n - 3; i++) {
                for (int j = 1; j < n - 3; j++) {
                    if (griglia.getRealSum(i - 1, j - 1, 'd', 5) == side * 4) {
                        if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                        else if(!(griglia.alreadyClicked(i,j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                        else if (!(griglia.alreadyClicked(i + 2, j + 2))) return new int[]{i + 2, j + 2};
                        else if (!(griglia.alreadyClicked(i + 3, j + 3))) return new int[]{i + 3, j + 3};
                    }
                }
            }
            for (int i = 1; i < n - 3; i++) {
                // j starts at 3 so the end column j-3 stays at or above 0.
                for (int j = 3; j < n - 1; j++) {
                    if (griglia.getRealSum(i - 1, j + 1, 's', 5) == side * 4) {
                        if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                        else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                        else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                        else if (!(griglia.alreadyClicked(i + 2, j - 2))) return new int[]{i + 2, j - 2};
                        else if (!(griglia.alreadyClicked(i + 3, j - 3))) return new int[]{i + 3, j - 3};
                    }
                }
            }
        }

        // From here on there is no size guard: when n is too small the loop conditions are false
        // from the start. For example, n = 3 gives j < 1 here, so no 4-cell horizontal window is
        // tried. The target for 4 cells is side*3.
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < n - 2; j++) {
                if (griglia.getRealSum(i, j - 1, 'o', 4) == side * 3) {
                    if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                    else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                    else if (!(griglia.alreadyClicked(i, j + 2))) return new int[]{i, j + 2};
                }
            }
        }
        // Vertical 4-cell windows cover rows i-1..i+2, so i < n-2 keeps i+2 inside the grid.
        for (int i = 1; i < n - 2; i++) {
            for (int j = 0; j < n; j++) {
                if (griglia.getRealSum(i - 1, j, 'v', 4) == side * 3) {
                    if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                    else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
                    else if (!(griglia.alreadyClicked(i + 2, j))) return new int[]{i + 2, j};
                }
            }
        }

        // Down-right 4-cell windows run from (i-1, j-1) to (i+2, j+2), with the start cell tried
        // first.
        for (int i = 1; i < n - 2; i++) {
            for (int j = 1; j < n - 2; j++) {
                if (griglia.getRealSum(i - 1, j - 1, 'd', 4) == side * 3) {
                    if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                    else if(!(griglia.alreadyClicked(i,j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                    else if (!(griglia.alreadyClicked(i + 2, j + 2))) return new int[]{i + 2, j + 2};
                }
            }
        }
        // j starts at 2 so the end column j-2 is at least 0, and j < n-1 keeps the start column
        // j+1 inside the grid.
        for (int i = 1; i < n - 2; i++) {
            for (int j = 2; j < n - 1; j++) {
                if (griglia.getRealSum(i - 1, j + 1, 's', 4) == side * 3) {
                    if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                    else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                    else if (!(griglia.alreadyClicked(i + 2, j - 2))) return new int[]{i + 2, j - 2};
                }
            }
        }

        // 3-cell windows with target side*2. The window spans columns j-1..j+1 for j = 1..n-2, so
        // every row is covered from column 0 to n-1.
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < n - 1; j++) {
                if (griglia.getRealSum(i, j - 1, 'o', 3) == side * 2) {
                    if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                    else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                }
            }
        }
        for (int i = 1; i < n - 1; i++) {
            for (int j = 0; j < n; j++) {
                if (griglia.getRealSum(i - 1, j, 'v', 3) == side * 2) {
                    if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                    else if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
                }
            }
        }

        // For 3-cell diagonals the candidate order changes: the middle cell (i, j) is tried first,
        // then the far end (i+1, j+1), and the start (i-1, j-1) last.
        for (int i = 1; i < n - 1; i++) {
            for (int j = 1; j < n - 1; j++) {
                if (griglia.getRealSum(i - 1, j - 1, 'd', 3) == side * 2) {
                    if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                    else if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                }
            }
        }
        // Anti-diagonal of three cells starting at (i-1, j+1). The middle cell is again tried
        // first, then (i+1, j-1), then the start.
        for (int i = 1; i < n - 1; i++) {
            for (int j = 1; j < n - 1; j++) {
                if (griglia.getRealSum(i - 1, j + 1, 's', 3) == side * 2) {
                    if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                    else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                    else if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                }
            }
        }

        // No window matched with a free cell. Each interior cell is visited row-major and returned
        // if free; otherwise its first free neighbour is returned, in the order down-right, right,
        // up-right, up, up-left, left, down-left, down. For n >= 3 every cell, corners included,
        // neighbours some interior cell, so this loop finds a free cell whenever one exists.
        for (int i = 1; i < n - 1; i++) {
            for (int j = 1; j < n - 1; j++) {
                if (!(griglia.alreadyClicked(i, j))) return new int[]{i, j};
                else if (!(griglia.alreadyClicked(i + 1, j + 1))) return new int[]{i + 1, j + 1};
                else if (!(griglia.alreadyClicked(i, j + 1))) return new int[]{i, j + 1};
                else if (!(griglia.alreadyClicked(i - 1, j + 1))) return new int[]{i - 1, j + 1};
                else if (!(griglia.alreadyClicked(i - 1, j))) return new int[]{i - 1, j};
                else if (!(griglia.alreadyClicked(i - 1, j - 1))) return new int[]{i - 1, j - 1};
                else if (!(griglia.alreadyClicked(i, j - 1))) return new int[]{i, j - 1};
                else if (!(griglia.alreadyClicked(i + 1, j - 1))) return new int[]{i + 1, j - 1};
                else if (!(griglia.alreadyClicked(i + 1, j))) return new int[]{i + 1, j};
            }
        }
        // Reached when n < 3, since the interior loop is then empty, or when every cell is already
        // clicked. doMove then runs its own full scan.
        return null;
    }
}
