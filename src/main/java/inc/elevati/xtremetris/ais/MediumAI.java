/*
 * Picks a cell for the computer player by searching the shared grid, in a fixed priority order,
 * for a straight window of cells whose getRealSum value equals a target. It then returns the first
 * unclicked cell of that window. doMove is the only entry point. It tries windows of 8 cells down
 * to 3 through do8, do7, do6, do5, do4 and doTris, then falls back to playCenter and finally to a
 * plain scan. The helpers query griglia only through getRealSum and alreadyClicked and place
 * nothing themselves. Each result is a two-element array {i, j}, or null when no rule matched.
 */
package inc.elevati.xtremetris.ais;

import android.support.annotation.Nullable;

import inc.elevati.xtremetris.engine.Grid;

/**
 * Works on the griglia and n fields inherited from AI. Throughout, n serves as the exclusive upper
 * bound for both coordinates i and j.
 */
public class MediumAI extends AI
{
    /**
     * Hands both arguments straight to the AI constructor. No state is added here, so every helper
     * below reads the same inherited grid and size.
     */
    public MediumAI( Grid griglia, int n )
    {
        super( griglia, n );
    }

    /**
     * Tries the rules strictly in order and returns on the first non-null result, so a longer
     * window always takes priority over a shorter one. For lengths 8 down to 5 the positive target
     * (length minus one) comes before its negative. Example: with n = 6 the 8 and 7 blocks are
     * skipped, so the order is do6(5), do6(-5), do5(4), do5(-4), do4(-3), do4(3) and then the
     * 3-cell targets.
     */
    @Override
    public int[] doMove()
    {
        int move[] = null;

        // This gate matches do8's own loop bounds. The inner loops start at 1 and run while below
        // n - 6, so below n = 8 they are empty and do8 would return null anyway.
        if( n >= 8 )
        {
            move = do8( 7 );

            if( move != null )
                return move;

            // Reached only when no 8-cell window matched the positive target. Each do8 call
            // rescans every window on the grid from the beginning.
            move = do8( -7 );

            if( move != null )
                return move;
        }

        // The n >= 7, n >= 6 and n >= 5 gates follow the same pattern. Each window length is tried
        // only when n is at least that length, which is exactly when its loops can run.
        if( n >= 7 )
        {
            move = do7( 6 );

            if( move != null )
                return move;

            move = do7( -6 );

            if( move != null )
                return move;
        }

        if( n >= 6 )
        {
            move = do6( 5 );

            if( move != null )
                return move;

            move = do6( -5 );

            if( move != null )
                return move;
        }

        if( n >= 5 )
        {
            move = do5( 4 );

            if( move != null )
                return move;

            move = do5( -4 );

            if( move != null )
                return move;
        }

        // do4 is called without a gate because for n below 4 its loops never run and it returns
        // null. At this length the negative target is searched before the positive one, the
        // reverse of the longer lengths.
        move = do4( -3 );

        if( move == null )
        {
            move = do4( 3 );

            if( move == null )
            {
                // The 3-cell rules search for -2, then 2, then -1. A window value of 1 is never a
                // target, so when none of these three match, control passes to playCenter.
                move = doTris( -2 );

                if( move == null )
                {
                    move = doTris( 2 );

                    if( move == null )
                    {
                        move = doTris( -1 );

                        if( move == null )
                        {
                            // When n is 3 or more, the interior cells and their eight neighbours
                            // that playCenter checks together cover every cell of the grid. A null
                            // result there therefore means every cell is already clicked.
                            move = playCenter();

                            if( move == null )
                            {
                                // With n below 3 the interior loop of playCenter never runs. This
                                // row-major scan then returns the first unclicked cell. If it
                                // finds none, the method falls through to return null.
                                for( int i = 0; i < n; i++ )
                                {
                                    for( int j = 0; j < n; j++ )
                                    {
                                        if( !griglia.alreadyClicked( i, j ) )
                                        {
                                            return new int[]{ i, j };
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Holds the move from whichever chained rule succeeded, or null when the grid offered no
        // unclicked cell. Callers of doMove have to handle that null.
        return move;
    }

    /**
     * Scans every 8-cell window in four directions: along j, along i, down-right diagonal and
     * down-left diagonal. For the first window whose getRealSum value equals sum, it returns the
     * first unclicked cell going from the window's start to its end. A matching window with all
     * eight cells clicked produces no return, and the scan moves on to the next window. Loop
     * variables sit one step past the window start, which is why getRealSum receives j - 1 or i -
     * 1.
     */
    @Nullable
    private int[] do8( int sum )
    {
        for( int i = 0; i < n; i++ )
        {
            // j stays below n - 6, so the last cell j + 6 is at most n - 1. Example: n = 10 gives
            // j = 1..3, so windows start at columns 0..2, and the last one covers 2..9.
            for( int j = 1; j < n - 6; j++ )
            {
                int somma = griglia.getRealSum( i, j - 1, 'o', 8 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i, j - 1 ) )
                        return new int[]{ i, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i, j + 1 ) )
                        return new int[]{ i, j + 1 };
                    else if( !griglia.alreadyClicked( i, j + 2 ) )
                        return new int[]{ i, j + 2 };
                    else if( !griglia.alreadyClicked( i, j + 3 ) )
                        return new int[]{ i, j + 3 };
                    else if( !griglia.alreadyClicked( i, j + 4 ) )
                        return new int[]{ i, j + 4 };
                    else if( !griglia.alreadyClicked( i, j + 5 ) )
                        return new int[]{ i, j + 5 };
                    else if( !griglia.alreadyClicked( i, j + 6 ) )
                        return new int[]{ i, j + 6 };

                }
            }
        }

        // Here the window runs along i in a fixed column j, from i - 1 to i + 6. i takes the same
        // n - 6 bound that j had above.
        for( int i = 1; i < n - 6; i++ )
        {
            for( int j = 0; j < n; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j, 'v', 8 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j ) )
                        return new int[]{ i - 1, j };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j ) )
                        return new int[]{ i + 1, j };
                    else if( !griglia.alreadyClicked( i + 2, j ) )
                        return new int[]{ i + 2, j };
                    else if( !griglia.alreadyClicked( i + 3, j ) )
                        return new int[]{ i + 3, j };
                    else if( !griglia.alreadyClicked( i + 4, j ) )
                        return new int[]{ i + 4, j };
                    else if( !griglia.alreadyClicked( i + 5, j ) )
                        return new int[]{ i + 5, j };
                    else if( !griglia.alreadyClicked( i + 6, j ) )
                        return new int[]{ i + 6, j };
                }
            }
        }

        // Both coordinates grow together from (i - 1, j - 1) to (i + 6, j + 6), so both loops
        // share the n - 6 bound.
        for( int i = 1; i < n - 6; i++ )
        {
            for( int j = 1; j < n - 6; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j - 1, 'd', 8 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j - 1 ) )
                        return new int[]{ i - 1, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j + 1 ) )
                        return new int[]{ i + 1, j + 1 };
                    else if( !griglia.alreadyClicked( i + 2, j + 2 ) )
                        return new int[]{ i + 2, j + 2 };
                    else if( !griglia.alreadyClicked( i + 3, j + 3 ) )
                        return new int[]{ i + 3, j + 3 };
                    else if( !griglia.alreadyClicked( i + 4, j + 4 ) )
                        return new int[]{ i + 4, j + 4 };
                    else if( !griglia.alreadyClicked( i + 5, j + 5 ) )
                        return new int[]{ i + 5, j + 5 };
                    else if( !griglia.alreadyClicked( i + 6, j + 6 ) )
                        return new int[]{ i + 6, j + 6 };
                }
            }
        }

        for( int i = 1; i < n - 6; i++ )
        {
            // For 's' windows the start is (i - 1, j + 1) and j shrinks to j - 6 along the window.
            // j therefore runs from 6 to n - 2, keeping j - 6 at 0 or more and j + 1 at most n -
            // 1. Example: n = 10 gives start columns 7..9, and j = 6 ends at column 0.
            for( int j = 6; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j + 1, 's', 8 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j + 1 ) )
                        return new int[]{ i - 1, j + 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j - 1 ) )
                        return new int[]{ i + 1, j - 1 };
                    else if( !griglia.alreadyClicked( i + 2, j - 2 ) )
                        return new int[]{ i + 2, j - 2 };
                    else if( !griglia.alreadyClicked( i + 3, j - 3 ) )
                        return new int[]{ i + 3, j - 3 };
                    else if( !griglia.alreadyClicked( i + 4, j - 4 ) )
                        return new int[]{ i + 4, j - 4 };
                    else if( !griglia.alreadyClicked( i + 5, j - 5 ) )
                        return new int[]{ i + 5, j - 5 };
                    else if( !griglia.alreadyClicked( i + 6, j - 6 ) )
                        return new int[]{ i + 6, j - 6 };
                }
            }
        }

        // A null here tells doMove to move on to the next target or the next shorter length.
        return null;
    }

    /**
     * Does the same search as do8 with 7-cell windows. The windows end at offset +5 from the loop
     * variable, hence the n - 5 bounds, and the 's' loop runs j from 5 to n - 2.
     */
    @Nullable
    private int[] do7( int sum )
    {
        for( int i = 0; i < n; i++ )
        {
            // Example: n = 7 allows only j = 1, giving one window per i that covers columns 0..6.
            for( int j = 1; j < n - 5; j++ )
            {
                int somma = griglia.getRealSum( i, j - 1, 'o', 7 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i, j - 1 ) )
                        return new int[]{ i, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i, j + 1 ) )
                        return new int[]{ i, j + 1 };
                    else if( !griglia.alreadyClicked( i, j + 2 ) )
                        return new int[]{ i, j + 2 };
                    else if( !griglia.alreadyClicked( i, j + 3 ) )
                        return new int[]{ i, j + 3 };
                    else if( !griglia.alreadyClicked( i, j + 4 ) )
                        return new int[]{ i, j + 4 };
                    else if( !griglia.alreadyClicked( i, j + 5 ) )
                        return new int[]{ i, j + 5 };
                }
            }
        }

        for( int i = 1; i < n - 5; i++ )
        {
            for( int j = 0; j < n; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j, 'v', 7 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j ) )
                        return new int[]{ i - 1, j };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j ) )
                        return new int[]{ i + 1, j };
                    else if( !griglia.alreadyClicked( i + 2, j ) )
                        return new int[]{ i + 2, j };
                    else if( !griglia.alreadyClicked( i + 3, j ) )
                        return new int[]{ i + 3, j };
                    else if( !griglia.alreadyClicked( i + 4, j ) )
                        return new int[]{ i + 4, j };
                    else if( !griglia.alreadyClicked( i + 5, j ) )
                        return new int[]{ i + 5, j };
                }
            }
        }

        for( int i = 1; i < n - 5; i++ )
        {
            for( int j = 1; j < n - 5; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j - 1, 'd', 7 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j - 1 ) )
                        return new int[]{ i - 1, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j + 1 ) )
                        return new int[]{ i + 1, j + 1 };
                    else if( !griglia.alreadyClicked( i + 2, j + 2 ) )
                        return new int[]{ i + 2, j + 2 };
                    else if( !griglia.alreadyClicked( i + 3, j + 3 ) )
                        return new int[]{ i + 3, j + 3 };
                    else if( !griglia.alreadyClicked( i + 4, j + 4 ) )
                        return new int[]{ i + 4, j + 4 };
                    else if( !griglia.alreadyClicked( i + 5, j + 5 ) )
                        return new int[]{ i + 5, j + 5 };
                }
            }
        }

        for( int i = 1; i < n - 5; i++ )
        {
            // j - 5 is the last column the window reaches, so j starts at 5. j + 1, the start
            // passed to getRealSum, stays at most n - 1 because j < n - 1.
            for( int j = 5; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j + 1, 's', 7 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j + 1 ) )
                        return new int[]{ i - 1, j + 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j - 1 ) )
                        return new int[]{ i + 1, j - 1 };
                    else if( !griglia.alreadyClicked( i + 2, j - 2 ) )
                        return new int[]{ i + 2, j - 2 };
                    else if( !griglia.alreadyClicked( i + 3, j - 3 ) )
                        return new int[]{ i + 3, j - 3 };
                    else if( !griglia.alreadyClicked( i + 4, j - 4 ) )
                        return new int[]{ i + 4, j - 4 };
                    else if( !griglia.alreadyClicked( i + 5, j - 5 ) )
                        return new int[]{ i + 5, j - 5 };
                }
            }
        }

        return null;
    }

    /**
     * Does the 6-cell version of the same search. Windows end at offset +4 from the loop variable,
     * hence the n - 4 bounds and the 's' loop starting at j = 4.
     */
    @Nullable
    private int[] do6( int sum )
    {
        for( int i = 0; i < n; i++ )
        {
            // Example: n = 6 allows only j = 1, giving a single window per i over columns 0..5.
            for( int j = 1; j < n - 4; j++ )
            {
                int somma = griglia.getRealSum( i, j - 1, 'o', 6 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i, j - 1 ) )
                        return new int[]{ i, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i, j + 1 ) )
                        return new int[]{ i, j + 1 };
                    else if( !griglia.alreadyClicked( i, j + 2 ) )
                        return new int[]{ i, j + 2 };
                    else if( !griglia.alreadyClicked( i, j + 3 ) )
                        return new int[]{ i, j + 3 };
                    else if( !griglia.alreadyClicked( i, j + 4 ) )
                        return new int[]{ i, j + 4 };
                }
            }
        }

        for( int i = 1; i < n - 4; i++ )
        {
            for( int j = 0; j < n; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j, 'v', 6 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j ) )
                        return new int[]{ i - 1, j };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j ) )
                        return new int[]{ i + 1, j };
                    else if( !griglia.alreadyClicked( i + 2, j ) )
                        return new int[]{ i + 2, j };
                    else if( !griglia.alreadyClicked( i + 3, j ) )
                        return new int[]{ i + 3, j };
                    else if( !griglia.alreadyClicked( i + 4, j ) )
                        return new int[]{ i + 4, j };
                }
            }
        }

        for( int i = 1; i < n - 4; i++ )
        {
            for( int j = 1; j < n - 4; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j - 1, 'd', 6 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j - 1 ) )
                        return new int[]{ i - 1, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j + 1 ) )
                        return new int[]{ i + 1, j + 1 };
                    else if( !griglia.alreadyClicked( i + 2, j + 2 ) )
                        return new int[]{ i + 2, j + 2 };
                    else if( !griglia.alreadyClicked( i + 3, j + 3 ) )
                        return new int[]{ i + 3, j + 3 };
                    else if( !griglia.alreadyClicked( i + 4, j + 4 ) )
                        return new int[]{ i + 4, j + 4 };
                }
            }
        }

        for( int i = 1; i < n - 4; i++ )
        {
            // Example: n = 8 gives j = 4..6, so start columns are 5..7, and j = 4 ends at column
            // 0.
            for( int j = 4; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j + 1, 's', 6 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j + 1 ) )
                        return new int[]{ i - 1, j + 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j - 1 ) )
                        return new int[]{ i + 1, j - 1 };
                    else if( !griglia.alreadyClicked( i + 2, j - 2 ) )
                        return new int[]{ i + 2, j - 2 };
                    else if( !griglia.alreadyClicked( i + 3, j - 3 ) )
                        return new int[]{ i + 3, j - 3 };
                    else if( !griglia.alreadyClicked( i + 4, j - 4 ) )
                        return new int[]{ i + 4, j - 4 };
                }
            }
        }

        return null;
    }

    /**
     * Does the 5-cell version. Windows end at offset +3 from the loop variable, so the bounds are
     * n - 3 and the 's' loop starts at j = 3.
     */
    @Nullable
    private int[] do5( int sum )
    {
        for( int i = 0; i < n; i++ )
        {
            // Example: n = 5 allows only j = 1, covering columns 0..4 in each i.
            for( int j = 1; j < n - 3; j++ )
            {
                int somma = griglia.getRealSum( i, j - 1, 'o', 5 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i, j - 1 ) )
                        return new int[]{ i, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i, j + 1 ) )
                        return new int[]{ i, j + 1 };
                    else if( !griglia.alreadyClicked( i, j + 2 ) )
                        return new int[]{ i, j + 2 };
                    else if( !griglia.alreadyClicked( i, j + 3 ) )
                        return new int[]{ i, j + 3 };
                }
            }
        }

        for( int i = 1; i < n - 3; i++ )
        {
            for( int j = 0; j < n; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j, 'v', 5 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j ) )
                        return new int[]{ i - 1, j };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j ) )
                        return new int[]{ i + 1, j };
                    else if( !griglia.alreadyClicked( i + 2, j ) )
                        return new int[]{ i + 2, j };
                    else if( !griglia.alreadyClicked( i + 3, j ) )
                        return new int[]{ i + 3, j };
                }
            }
        }

        for( int i = 1; i < n - 3; i++ )
        {
            for( int j = 1; j < n - 3; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j - 1, 'd', 5 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j - 1 ) )
                        return new int[]{ i - 1, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j + 1 ) )
                        return new int[]{ i + 1, j + 1 };
                    else if( !griglia.alreadyClicked( i + 2, j + 2 ) )
                        return new int[]{ i + 2, j + 2 };
                    else if( !griglia.alreadyClicked( i + 3, j + 3 ) )
                        return new int[]{ i + 3, j + 3 };
                }
            }
        }

        for( int i = 1; i < n - 3; i++ )
        {
            for( int j = 3; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j + 1, 's', 5 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j + 1 ) )
                        return new int[]{ i - 1, j + 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j - 1 ) )
                        return new int[]{ i + 1, j - 1 };
                    else if( !griglia.alreadyClicked( i + 2, j - 2 ) )
                        return new int[]{ i + 2, j - 2 };
                    else if( !griglia.alreadyClicked( i + 3, j - 3 ) )
                        return new int[]{ i + 3, j - 3 };
                }
            }
        }

        return null;
    }

    /**
     * Does the 4-cell version. Windows end at offset +2, giving bounds of n - 2 and an 's' start
     * at j = 2. With n of 3 or less no loop body runs and the method returns null.
     */
    @Nullable
    private int[] do4( int sum )
    {
        for( int i = 0; i < n; i++ )
        {
            // Example: n = 4 allows only j = 1, giving one window per i over columns 0..3.
            for( int j = 1; j < n - 2; j++ )
            {
                int somma = griglia.getRealSum( i, j - 1, 'o', 4 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i, j - 1 ) )
                        return new int[]{ i, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i, j + 1 ) )
                        return new int[]{ i, j + 1 };
                    else if( !griglia.alreadyClicked( i, j + 2 ) )
                        return new int[]{ i, j + 2 };
                }
            }
        }

        for( int i = 1; i < n - 2; i++ )
        {
            for( int j = 0; j < n; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j, 'v', 4 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j ) )
                        return new int[]{ i - 1, j };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j ) )
                        return new int[]{ i + 1, j };
                    else if( !griglia.alreadyClicked( i + 2, j ) )
                        return new int[]{ i + 2, j };
                }
            }
        }

        for( int i = 1; i < n - 2; i++ )
        {
            for( int j = 1; j < n - 2; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j - 1, 'd', 4 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j - 1 ) )
                        return new int[]{ i - 1, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j + 1 ) )
                        return new int[]{ i + 1, j + 1 };
                    else if( !griglia.alreadyClicked( i + 2, j + 2 ) )
                        return new int[]{ i + 2, j + 2 };
                }
            }
        }

        for( int i = 1; i < n - 2; i++ )
        {
            // Example: n = 5 gives j = 2..3, so start columns are 3..4 and window cells reach down
            // to column 0.
            for( int j = 2; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j + 1, 's', 4 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j + 1 ) )
                        return new int[]{ i - 1, j + 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j - 1 ) )
                        return new int[]{ i + 1, j - 1 };
                    else if( !griglia.alreadyClicked( i + 2, j - 2 ) )
                        return new int[]{ i + 2, j - 2 };
                }
            }
        }

        return null;
    }

    /**
     * 3-cell windows, searched in the same four directions, up to the last row and column.
     */
    @Nullable
    private int[] doTris( int sum )
    {
        // The two straight directions try cells from start to end, like the longer lengths.
        for( int i = 0; i < n; i++ )
        {
            // Here the window spans j - 1 to j + 1, so j + 1 stays at most n - 1.
            for( int j = 1; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i, j - 1, 'o', 3 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i, j - 1 ) )
                        return new int[]{ i, j - 1 };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i, j + 1 ) )
                        return new int[]{ i, j + 1 };
                }
            }
        }

        // Windows run along i from i - 1 to i + 1 in column j. i is limited to 1..n - 2 so both
        // ends stay inside the grid.
        for( int i = 1; i < n - 1; i++ )
        {
            for( int j = 0; j < n; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j, 'v', 3 );

                if( somma == sum )
                {
                    if( !griglia.alreadyClicked( i - 1, j ) )
                        return new int[]{ i - 1, j };
                    else if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j ) )
                        return new int[]{ i + 1, j };
                }
            }
        }

        // In this diagonal branch the middle cell (i, j) is tried first, then the far end (i + 1,
        // j + 1), then the start (i - 1, j - 1). This differs from every other window, which goes
        // from start to end.
        for( int i = 1; i < n - 1; i++ )
        {
            for( int j = 1; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j - 1, 'd', 3 );

                if( somma == sum )
                {

                    if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j + 1 ) )
                        return new int[]{ i + 1, j + 1 };
                    else if( !griglia.alreadyClicked( i - 1, j - 1 ) )
                        return new int[]{ i - 1, j - 1 };
                }
            }
        }

        for( int i = 1; i < n - 1; i++ )
        {
            // j runs from 1 to n - 2 because the window spans column j + 1 down to j - 1. The
            // start passed to getRealSum is (i - 1, j + 1).
            for( int j = 1; j < n - 1; j++ )
            {
                int somma = griglia.getRealSum( i - 1, j + 1, 's', 3 );

                if( somma == sum )
                {
                    // As in the down-right case, the middle cell comes first, then the far end (i
                    // + 1, j - 1), then the start (i - 1, j + 1).
                    if( !griglia.alreadyClicked( i, j ) )
                        return new int[]{ i, j };
                    else if( !griglia.alreadyClicked( i + 1, j - 1 ) )
                        return new int[]{ i + 1, j - 1 };
                    else if( !griglia.alreadyClicked( i - 1, j + 1 ) )
                        return new int[]{ i - 1, j + 1 };
                }
            }
        }

        // A null result sends doMove to its next 3-cell target, or on to playCenter after -1.
        return null;

    }

    /**
     * Walks interior cells, with both coordinates from 1 to n - 2, in order of i then j. For each
     * one it returns the cell itself if it is unclicked. Otherwise it returns the first unclicked
     * neighbour, circling from (i + 1, j + 1) round to (i + 1, j). Because the cell is interior,
     * every neighbour index stays within 0..n - 1. Example: on an empty grid it returns {1, 1},
     * and if only (1, 1) is clicked it returns {2, 2}.
     */
    @Nullable
    private int[] playCenter()
    {
        for (int i = 1; i < n-1; i++ )
            for (int j = 1; j < n-1; j++ )
            {
                // Edge and corner cells are reached only as neighbours. For example, (0, 0) is the
                // (i - 1, j - 1) neighbour of (1, 1).
                if( !griglia.alreadyClicked( i, j ) )
                    return new int[]{ i, j };
                else if( !griglia.alreadyClicked( i+1, j+1 ) )
                    return new int[]{ i + 1, j + 1 };
                else if( !griglia.alreadyClicked( i, j+1 ) )
                    return new int[]{ i, j + 1 };
                else if( !griglia.alreadyClicked( i-1, j+1 ) )
                    return new int[]{ i - 1, j + 1 };
                else if( !griglia.alreadyClicked( i-1, j) )
                    return new int[]{ i - 1, j };
                else if( !griglia.alreadyClicked( i-1, j-1 ) )
                    return new int[]{ i - 1, j - 1 };
                else if( !griglia.alreadyClicked( i, j-1 ) )
                    return new int[]{ i, j - 1 };
                else if( !griglia.alreadyClicked( i+1, j-1 ) )
                    return new int[]{ i + 1, j - 1 };
                else if( !griglia.alreadyClicked( i+1, j) )
                    return new int[]{ i + 1, j };
            }

        // Returns null only when n is below 3, so no interior cell exists, or when every cell
        // checked above is clicked.
        return null;
    }
}
