/*
 * Chooses the next cell for a computer player by giving every cell of the square grid a score and
 * returning the best free one. doMove is the only method. It reads the board through the inherited
 * griglia and n, and it keeps its scores in local variables that are rebuilt on every call.
 * Scoring goes from the longest window to the shortest. For each window length from 8 down to 3
 * that fits the grid, every straight run in four directions is passed to getRealSum. When the
 * result is one of a few chosen values, each free cell of that run gains points, and longer runs
 * give larger points. Grids of side 4 to 8 also give a fixed bonus to their central cells, and
 * ties between equal scores are settled by row-major order.
 */
package inc.elevati.xtremetris.ais;

import inc.elevati.xtremetris.engine.Grid;

/**
 * Computer player that builds its move from the window-scoring rules in doMove, using the grid and
 * side handed to the AI superclass by the constructor.
 */
public class HardAI extends AI {

	/**
	 * Costruttore della IA difficile.
	 * 
	 * @param griglia
	 *            la griglia di gioco
	 * @param n
	 *            il lato della griglia quadrata
	 */
	public HardAI(Grid griglia, int n) {
		// The grid and its side are stored by AI, and doMove reads them back as griglia and n. n
		// must be the grid's real side, because the size of the score matrix and every loop bound
		// are derived from it.
		super(griglia, n);
	}

	/**
	 * Returns the move as {row, column}. It fills best[][] by adding points window by window, then
	 * picks the first cell in row-major order whose score is strictly above every earlier one. If
	 * that cell is taken, it falls back to the first free cell. Every addition is guarded by
	 * alreadyClicked, so a taken cell keeps a score of 0. The fallback is therefore reached only
	 * when no free cell scored above zero and (0,0) is taken.
	 */
	@Override
	public int[] doMove() {

		/* Matrice dei punteggi delle caselle.
		 * Più alto è il punteggio di una cella, più la cella sarà ambita.
		 */
		int[][] best = new int[n][n];
		// Coordinate del punto da scegliere.
		int k = 0;
		// best holds one running score per cell. k and l start at (0,0) and max starts at 0, so if
		// no cell ever scores above 0, the choice stays at (0,0) until the free-cell check at the
		// end.
		int l = 0;
		// Punteggio massimo trovato.
		int max = 0;

		// Nel caso ci sia una griglia di dimensione 8 o più grande.
		if (n >= 8){
			// L'obbiettivo della AI è centrare il centro, quindi il quadrato 2x2 con
			// il maggior punteggio è il quadrato di centro.
			if (n == 8) {
				// On an 8x8 grid the central 2x2 block is rows 3-4 by columns 3-4, and each free
				// cell there gains 150. That is more than the 130 that a single 8-cell window can
				// add, but a cell covered by several matching windows can still overtake it.
				for (int i=3; i < 5; i++)
					for(int j=3; j < 5; j++)
						if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 150;
			}


			//*** DIREZIONE ORIZZONTALE ***
			for(int i=0; i < n; i++)
				for (int j=1; j < n-6; j++)
					switch(griglia.getRealSum(i,j-1,'o',8)){

					/*  Con somma -7 le celle libere della sequenza ricevono
					 *  un punteggio leggermente maggiore rispetto alla somma 7.
					 */

					case -7:
						// j-1 is the start column of an 8-cell row window that covers columns j-1
						// to j+6. Because j runs from 1 while j < n-6, the start runs from 0 to
						// n-8 and the last cell never passes n-1; for n=8 there is exactly one
						// window per row, starting at column 0. A sum of -7 gives each free cell
						// 130, one more than the 129 given for +7, so the -7 run wins when
						// everything else is equal.
						if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 130;
						if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 130;
						if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 130;
						if ( ! griglia.alreadyClicked(i, j+2) )	best[i][j+2] += 130;
						if ( ! griglia.alreadyClicked(i, j+3) )	best[i][j+3] += 130;
						if ( ! griglia.alreadyClicked(i, j+4) ) best[i][j+4] += 130;
						if ( ! griglia.alreadyClicked(i, j+5) ) best[i][j+5] += 130;
						if ( ! griglia.alreadyClicked(i, j+6) ) best[i][j+6] += 130;
						break;
					// With sum 7 the same eight cells gain 129 each. This case has no break of its
					// own and runs into default, which only breaks.
					case 7:
						if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 129;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 129;
						if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 129;
						if ( ! griglia.alreadyClicked(i, j+2) )	best[i][j+2] += 129;				
						if ( ! griglia.alreadyClicked(i, j+3) )	best[i][j+3] += 129;
						if ( ! griglia.alreadyClicked(i, j+4) )	best[i][j+4] += 129;
						if ( ! griglia.alreadyClicked(i, j+5) )	best[i][j+5] += 129;
						if ( ! griglia.alreadyClicked(i, j+6) ) best[i][j+6] += 129;
					default:
						break;
					}


			//*** DIREZIONE VERTICALE ***
			for(int i=1; i < n-6; i++)
				for (int j=0; j < n; j++)
					switch(griglia.getRealSum(i-1,j, 'v',8)){
					// Vertical windows start at row i-1 and run down to row i+6 in column j, with
					// i from 1 to n-7. This mirrors the horizontal scan with rows and columns
					// swapped and uses the same weights of 130 and 129.
					case -7:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 130;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 130;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 130;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 130;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 130;
						if ( ! griglia.alreadyClicked(i+4, j) )	best[i+4][j] += 130;
						if ( ! griglia.alreadyClicked(i+5, j) )	best[i+5][j] += 130;
						if ( ! griglia.alreadyClicked(i+6, j) )	best[i+6][j] += 130;
						break;
					case 7:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 129;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 129;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 129;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 129;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 129;
						if ( ! griglia.alreadyClicked(i+4, j) )	best[i+4][j] += 129;
						if ( ! griglia.alreadyClicked(i+5, j) )	best[i+5][j] += 129;
						if ( ! griglia.alreadyClicked(i+6, j) )	best[i+6][j] += 129;
					default:
						break;
					}

			//*** DIREZIONE DESTRA ***
			for(int i=1; i < n-6; i++)
				for (int j=1; j < n-6; j++)
					switch(griglia.getRealSum(i-1, j-1, 'd',8)){
					// Down-right diagonal windows start at (i-1, j-1) and step +1 in both row and
					// column up to (i+6, j+6). Both i and j stay below n-6, so a window fits only
					// when its start row and start column are each at most n-8. For n=8 this
					// leaves the single main diagonal from (0,0) to (7,7).
					case -7:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 130;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 130;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 130;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 130;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 130;
						if ( ! griglia.alreadyClicked(i+4, j+4) ) best[i+4][j+4] += 130;
						if ( ! griglia.alreadyClicked(i+5, j+5) )	best[i+5][j+5] += 130;
						if ( ! griglia.alreadyClicked(i+6, j+6) )	best[i+6][j+6] += 130;
						break;
					case 7:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 129;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 129;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 129;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 129;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 129;
						if ( ! griglia.alreadyClicked(i+4, j+4) ) best[i+4][j+4] += 129;
						if ( ! griglia.alreadyClicked(i+5, j+5) )	best[i+5][j+5] += 129;
						if ( ! griglia.alreadyClicked(i+6, j+6) )	best[i+6][j+6] += 129;
					default:
						break;
					}


			//*** DIREZIONE SINISTRA ***
			for(int i=1; i < n-6; i++)
				for (int j=6; j < n-1; j++)
					switch(griglia.getRealSum(i-1, j+1, 's',8)){
					// Down-left diagonal windows start at (i-1, j+1) and move one row down and one
					// column left up to (i+6, j-6). j runs from 6 to n-2, so the start column j+1
					// spans 7 to n-1 and the end column j-6 never drops below 0. For n=8 the only
					// window is the anti-diagonal from (0,7) to (7,0).
					case -7:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 130;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 130;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 130;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 130;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 130;
						if ( ! griglia.alreadyClicked(i+4, j-4) ) best[i+4][j-4] += 130;
						if ( ! griglia.alreadyClicked(i+5, j-5) )	best[i+5][j-5] += 130;
						if ( ! griglia.alreadyClicked(i+6, j-6) )	best[i+6][j-6] += 130;
						break;
					case 7:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 129;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 129;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 129;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 129;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 129;
						if ( ! griglia.alreadyClicked(i+4, j-4) ) best[i+4][j-4] += 129;
						if ( ! griglia.alreadyClicked(i+5, j-5) )	best[i+5][j-5] += 129;
						if ( ! griglia.alreadyClicked(i+6, j-6) )	best[i+6][j-6] += 129;
					default:
						break;
					}

		} 	
		
		// Ripetiamo la stessa procedura attuata della dimensione precedente.

		//-------------------n=7
		if (n >= 7){ //controllo forzato in previsione di matrici 8x8 o superiori
			// For side 7 the centre is the single cell (3,3). On larger grids this bonus is
			// skipped, but the 7-cell scans below still run, so a grid of side 8 or more scores
			// every run of each length from 8 down to 3 and sums the points.
			if (n == 7) 
				if ( ! griglia.alreadyClicked(3,3) ) best[3][3] += 100;

			// ***DIREZIONE ORIZZONTALE***

			for(int i=0; i < n; i++)
				for (int j=1; j < n-5; j++)
					switch(griglia.getRealSum(i, j-1, 'o',7)){
					// 7-cell row windows cover columns j-1 to j+5, and their start column runs
					// from 0 to n-7. A sum of -6 gives 100 and 6 gives 99. The weights fall with
					// each level: 130/129, 100/99, 80/79, 50/49, 30/29. As a worked case, a free
					// cell on an 8x8 grid that lies in a -7 row window and a -6 row window
					// collects 130 + 100 = 230 from those two alone.
					case -6:
						if ( ! griglia.alreadyClicked(i, j-1) ) best[i][j-1] += 100;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 100;
						if ( ! griglia.alreadyClicked(i, j+1) ) best[i][j+1] += 100;
						if ( ! griglia.alreadyClicked(i, j+2) ) best[i][j+2] += 100;
						if ( ! griglia.alreadyClicked(i, j+3) ) best[i][j+3] += 100;
						if ( ! griglia.alreadyClicked(i, j+4) ) best[i][j+4] += 100;
						if ( ! griglia.alreadyClicked(i, j+5) ) best[i][j+5] += 100;
						break;
					case 6:
						if ( ! griglia.alreadyClicked(i, j-1) ) best[i][j-1] += 99;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 99;
						if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 99;
						if ( ! griglia.alreadyClicked(i, j+2) )	best[i][j+2] += 99;				
						if ( ! griglia.alreadyClicked(i, j+3) )	best[i][j+3] += 99;
						if ( ! griglia.alreadyClicked(i, j+4) )	best[i][j+4] += 99;
						if ( ! griglia.alreadyClicked(i, j+5) )	best[i][j+5] += 99;
					default:
						break;
					}


			// ***DIREZIONE VERTICALE***
			for(int i=1; i < n-5; i++)
				for (int j=0; j < n; j++)
					switch(griglia.getRealSum(i-1,j, 'v',7)){
					// Vertical 7-cell windows run from row i-1 to row i+5, with i from 1 to n-6.
					case -6:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 100;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 100;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 100;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 100;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 100;
						if ( ! griglia.alreadyClicked(i+4, j) )	best[i+4][j] += 100;
						if ( ! griglia.alreadyClicked(i+5, j) )	best[i+5][j] += 100;
						break;
					case 6:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 99;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 99;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 99;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 99;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 99;
						if ( ! griglia.alreadyClicked(i+4, j) )	best[i+4][j] += 99;
						if ( ! griglia.alreadyClicked(i+5, j) )	best[i+5][j] += 99;
					default:
						break;
					}

			// ***DIREZIONE DESTRA***		
			for(int i=1; i < n-5; i++)
				for (int j=1; j < n-5; j++)
					switch(griglia.getRealSum(i-1, j-1, 'd',7)){
					// Down-right 7-cell windows run from (i-1, j-1) to (i+5, j+5), and both start
					// coordinates are at most n-7.
					case -6:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 100;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 100;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 100;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 100;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 100;
						if ( ! griglia.alreadyClicked(i+4, j+4) ) best[i+4][j+4] += 100;
						if ( ! griglia.alreadyClicked(i+5, j+5) )	best[i+5][j+5] += 100;
						break;
					case 6:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 99;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 99;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 99;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 99;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 99;
						if ( ! griglia.alreadyClicked(i+4, j+4) ) best[i+4][j+4] += 99;
						if ( ! griglia.alreadyClicked(i+5, j+5) )	best[i+5][j+5] += 99;
					default:
						break;
					}

			// ***DIREZIONE SINISTRA***
			for(int i=1; i < n-5; i++)
				for (int j=5; j < n-1; j++)
					switch(griglia.getRealSum(i-1, j+1, 's',7)){
					// Down-left 7-cell windows start at (i-1, j+1) with j from 5 to n-2 and end at
					// (i+5, j-5), so the end column is never below 0.
					case -6:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 100;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 100;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 100;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 100;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 100;
						if ( ! griglia.alreadyClicked(i+4, j-4) ) best[i+4][j-4] += 100;
						if ( ! griglia.alreadyClicked(i+5, j-5) )	best[i+5][j-5] += 100;
						break;
					case 6:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 99;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 99;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 99;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 99;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 99;
						if ( ! griglia.alreadyClicked(i+4, j-4) ) best[i+4][j-4] += 99;
						if ( ! griglia.alreadyClicked(i+5, j-5) )	best[i+5][j-5] += 99;
					default:
						break;				
					}
		}

		//---------------------n=6
		if (n >= 6){ //controllo forzato in previsione di matrici 7x7 o superiori
			// Side 6 has an even centre at rows 2-3 by columns 2-3. Each free cell there gains
			// 100, the same bonus as the centres of sides 7, 5 and 4.
			if (n == 6) {
				for (int i=2; i<4; i++)
					for(int j=2; j<4; j++)
						if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 100;
			}

			// ***DIREZIONE ORIZZONTALE ***
			for(int i=0; i < n; i++)
				for (int j=1; j < n-4; j++)
					switch(griglia.getRealSum(i, j-1, 'o',6)){
					// 6-cell row windows cover columns j-1 to j+4, starting from column 0 up to
					// n-6. A sum of -5 gives 80 and 5 gives 79.
					case -5:
						if ( ! griglia.alreadyClicked(i, j-1) ) best[i][j-1] += 80;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 80;
						if ( ! griglia.alreadyClicked(i, j+1) ) best[i][j+1] += 80;
						if ( ! griglia.alreadyClicked(i, j+2) ) best[i][j+2] += 80;
						if ( ! griglia.alreadyClicked(i, j+3) ) best[i][j+3] += 80;
						if ( ! griglia.alreadyClicked(i, j+4) ) best[i][j+4] += 80;
						break;
					case 5:
						if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 79;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 79;
						if ( ! griglia.alreadyClicked(i, j+1) ) best[i][j+1] += 79;
						if ( ! griglia.alreadyClicked(i, j+2) )	best[i][j+2] += 79;				
						if ( ! griglia.alreadyClicked(i, j+3) )	best[i][j+3] += 79;
						if ( ! griglia.alreadyClicked(i, j+4) )	best[i][j+4] += 79;
					default:
						break;
					}


			// ***DIREZIONE VERTICALE***
			for(int i=1; i < n-4; i++)
				for (int j=0; j < n; j++)
					switch(griglia.getRealSum(i-1,j, 'v',6)){
					// Vertical 6-cell windows run from row i-1 to row i+4, with i from 1 to n-5.
					case -5:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 80;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 80;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 80;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 80;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 80;
						if ( ! griglia.alreadyClicked(i+4, j) )	best[i+4][j] += 80;
						break;
					case 5:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 79;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 79;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 79;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 79;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 79;
						if ( ! griglia.alreadyClicked(i+4, j) )	best[i+4][j] += 79;
					default:
						break;
					}

			// ***DIREZIONE DESTRA***		
			for(int i=1; i < n-4; i++)
				for (int j=1; j < n-4; j++)
					switch(griglia.getRealSum(i-1, j-1, 'd',6)){
					// Down-right 6-cell windows run from (i-1, j-1) to (i+4, j+4).
					case -5:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 80;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 80;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 80;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 80;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 80;
						if ( ! griglia.alreadyClicked(i+4, j+4) ) best[i+4][j+4] += 80;
						break;
					case 5:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 79;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 79;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 79;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 79;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 79;
						if ( ! griglia.alreadyClicked(i+4, j+4) ) best[i+4][j+4] += 79;
					default:
						break;
					}

			// ***DIREZIONE SINISTRA***
			for(int i=1; i < n-4; i++)
				for (int j=4; j < n-1; j++)
					switch(griglia.getRealSum(i-1, j+1, 's',6)){
					// Down-left 6-cell windows start at (i-1, j+1) with j from 4 to n-2 and end at
					// (i+4, j-4).
					case -5:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 80;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 80;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 80;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 80;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 80;
						if ( ! griglia.alreadyClicked(i+4, j-4) ) best[i+4][j-4] += 80;
						break;
					case 5:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 79;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 79;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 79;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 79;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 79;
						if ( ! griglia.alreadyClicked(i+4, j-4) ) best[i+4][j-4] += 79;
					default:
						break;				
					}
		}

		//-----------n=5
		if (n >= 5) {//controllo forzato in previsione di matrici 6x6 o superiori
			// For side 5 the single centre cell (2,2) gets the 100 bonus.
			if (n==5) 
				if ( ! griglia.alreadyClicked(2,2) ) best[2][2] += 100;

			// ***DIREZIONE ORIZZONTALE*** possibili -4 4
			for(int i=0; i < n; i++)
				for (int j=1; j < n-3; j++)
					switch(griglia.getRealSum(i, j-1, 'o',5)){
					// 5-cell row windows cover columns j-1 to j+3; a sum of -4 gives 50 and 4
					// gives 49. The comment above the loop names -4 and 4 as the sums that are
					// scored, and any other value reaches default and adds nothing.
					case -4:
						if ( ! griglia.alreadyClicked(i, j-1) ) best[i][j-1] += 50;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 50;
						if ( ! griglia.alreadyClicked(i, j+1) ) best[i][j+1] += 50;
						if ( ! griglia.alreadyClicked(i, j+2) ) best[i][j+2] += 50;
						if ( ! griglia.alreadyClicked(i, j+3) ) best[i][j+3] += 50;
						break;
					case 4:
						if ( ! griglia.alreadyClicked(i, j-1) ) best[i][j-1] += 49;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 49;
						if ( ! griglia.alreadyClicked(i, j+1) ) best[i][j+1] += 49;
						if ( ! griglia.alreadyClicked(i, j+2) ) best[i][j+2] += 49;
						if ( ! griglia.alreadyClicked(i, j+3) ) best[i][j+3] += 49;
						break;
					default:
						break;
					}

			// ***DIREZIONE VERTICALE ***
			for(int i=1; i < n-3; i++)
				for (int j=0; j < n; j++)
					switch(griglia.getRealSum(i-1,j, 'v',5)){
					// Vertical 5-cell windows run from row i-1 to row i+3, with i from 1 to n-4.
					case -4:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 50;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 50;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 50;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 50;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 50;
						break;
					case 4:
						if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 49;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 49;
						if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 49;
						if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 49;
						if ( ! griglia.alreadyClicked(i+3, j) )	best[i+3][j] += 49;
					default:
						break;
					}

			// ***DIREZIONE DESTRA ***
			for(int i=1; i < n-3; i++)
				for (int j=1; j < n-3; j++)
					switch(griglia.getRealSum(i-1, j-1, 'd',5)){
					// Down-right 5-cell windows run from (i-1, j-1) to (i+3, j+3).
					case -4:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 50;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 50;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 50;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 50;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 50;
						break;
					case 4:
						if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 49;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 49;
						if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 49;
						if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 49;
						if ( ! griglia.alreadyClicked(i+3, j+3) )	best[i+3][j+3] += 49;
					default:
						break;
					}

			// ***DIREZIONE SINISTRA***
			for(int i=1; i < n-3; i++)
				for (int j=3; j < n-1; j++)
					switch(griglia.getRealSum(i-1, j+1, 's',5)){
					// Down-left 5-cell windows start at (i-1, j+1) with j from 3 to n-2 and end at
					// (i+3, j-3).
					case -4:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 50;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 50;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 50;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 50;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 50;
						break;
					case 4:
						if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 49;
						if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 49;
						if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 49;
						if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 49;
						if ( ! griglia.alreadyClicked(i+3, j-3) )	best[i+3][j-3] += 49;
					default:
						break;
					}
		}

		//------------n=4
		if (n==4)// per le griglie 4x4 si premiano le 4 caselle centrali
			for (int i=1; i<3; i++)
				for(int j=1; j<3; j++)
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 100;

		// ***DIREZIONE ORIZZONTALE possibili -3 3***
		for(int i=0; i < n; i++)
			for (int j=1; j < n-2; j++)
				switch(griglia.getRealSum(i, j-1, 'o',4)){
				// From here on there is no size guard. The n==4 centre bonus just above gives 100
				// to each free cell in rows 1-2 by columns 1-2. For n of 3 or less, the bounds j <
				// n-2 and i < n-2 leave the 4-cell loops with no iterations. Row windows cover
				// columns j-1 to j+2, and a sum of -3 gives 30 while 3 gives 29.
				case -3:
					if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 30;
					if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 30;
					if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 30;
					if ( ! griglia.alreadyClicked(i, j+2) )	best[i][j+2] += 30;
					break;
				case 3:
					if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 29;
					if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 29;
					if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 29;
					if ( ! griglia.alreadyClicked(i, j+2) )	best[i][j+2] += 29;
					break;
				default:
					break;
				}

		// ***DIREZIONE VERTICALE***
		for(int i=1; i < n-2; i++)
			for (int j=0; j < n; j++)
				switch(griglia.getRealSum(i-1,j, 'v',4)){
				// Vertical 4-cell windows run from row i-1 to row i+2, with i from 1 to n-3.
				case -3:
					if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 30;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 30;
					if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 30;
					if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 30;
					break;
				case 3:
					if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 29;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 29;
					if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 29;
					if ( ! griglia.alreadyClicked(i+2, j) )	best[i+2][j] += 29;
					break;
				default:
					break;
				}

		// ***DIREZIONE DESTRA***
		for(int i=1; i < n-2; i++)
			for (int j=1; j < n-2; j++)
				switch(griglia.getRealSum(i-1, j-1, 'd',4)){
				// Down-right 4-cell windows run from (i-1, j-1) to (i+2, j+2).
				case -3:
					if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 30;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 30;
					if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 30;
					if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 30;
					break;
				case 3:
					if ( ! griglia.alreadyClicked(i-1, j-1) ) best[i-1][j-1] += 29;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 29;
					if ( ! griglia.alreadyClicked(i+1, j+1) ) best[i+1][j+1] += 29;
					if ( ! griglia.alreadyClicked(i+2, j+2) ) best[i+2][j+2] += 29;
					break;
				default:
					break;
				}

		// ***DIREZIONE SINISTRA*** 
		for(int i=1; i < n-2; i++)
			for (int j=2; j < n-1; j++)
				switch(griglia.getRealSum(i-1, j+1, 's',4)){
				// Down-left 4-cell windows start at (i-1, j+1) with j from 2 to n-2, which keeps
				// the end column j-2 at 0 or more.
				case -3:
					if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 30;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 30;
					if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 30;

					if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 30;
					break;
				case 3:
					if ( ! griglia.alreadyClicked(i-1, j+1) ) best[i-1][j+1] += 29;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 29;
					if ( ! griglia.alreadyClicked(i+1, j-1) ) best[i+1][j-1] += 29;
					if ( ! griglia.alreadyClicked(i+2, j-2) ) best[i+2][j-2] += 29;
					break;
				default:
					break;
				}

		//Direzione orizzontale, n=3.
		for(int i=0; i < n; i++)
			for (int j=1; j < n-1; j++)
				switch(griglia.getRealSum(i, j-1, 'o',3)){
				// The 3-cell level is the only one that scores sums other than plus or minus the
				// length minus one. A sum of -2 gives 10, 2 gives 9, -1 gives 5 and 1 gives 2, so
				// a single negative value in a run lifts its free cells more than a single
				// positive one. Windows cover columns j-1 to j+1, need n of at least 3, and a sum
				// of 0 adds nothing.
				case -2:
					if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 10;
					if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 10;
					if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 10;
					break;
				case -1:
					if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 5;
					if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 5;
					if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 5;
					break;
				case 1:
					if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 2;
					if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 2;
					if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 2;
					break;
				case 2:
					if ( ! griglia.alreadyClicked(i, j-1) )	best[i][j-1] += 9;
					if ( ! griglia.alreadyClicked(i, j))	best[i][j] += 9;
					if ( ! griglia.alreadyClicked(i, j+1) )	best[i][j+1] += 9;
					break;
				default:
					break;
				}

		// Direzione verticale, n=3.
		for(int i=1; i < n-1; i++)
			for (int j=0; j < n; j++)
				switch(griglia.getRealSum(i-1,j, 'v',3)){
				// Vertical 3-cell windows cover rows i-1 to i+1, with i from 1 to n-2, and use the
				// same four weights of 10, 5, 2 and 9.
				case -2:
					if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 10;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 10;
					if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 10;
					break;
				case -1:
					if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 5;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 5;
					if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 5;
					break;
				case 1:
					if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 2;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 2;
					if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 2;
					break;
				case 2:
					if ( ! griglia.alreadyClicked(i-1, j) )	best[i-1][j] += 9;
					if ( ! griglia.alreadyClicked(i, j)) best[i][j] += 9;
					if ( ! griglia.alreadyClicked(i+1, j) )	best[i+1][j] += 9;
					break;
				default:
					break;
				}

		//Direzione destra, n=3.
		for(int i=1; i < n-1; i++)
			for (int j=1; j < n-1; j++)
				switch(griglia.getRealSum(i-1, j-1, 'd',3)){
				// Down-right 3-cell windows cover (i-1, j-1), (i, j) and (i+1, j+1), with i and j
				// from 1 to n-2. This switch has no default, so any sum outside -2, -1, 1 and 2
				// simply adds nothing.
				case -2:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 10;
					if ( ! griglia.alreadyClicked(i+1, j+1)) best[i+1][j+1] += 10;
					if ( ! griglia.alreadyClicked(i-1, j-1) )best[i-1][j-1] += 10;
					break;
				case -1:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 5;
					if ( ! griglia.alreadyClicked(i+1, j+1)) best[i+1][j+1] += 5;
					if ( ! griglia.alreadyClicked(i-1, j-1) )best[i-1][j-1] += 5;
					break;
				case 1:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 2;
					if ( ! griglia.alreadyClicked(i+1, j+1)) best[i+1][j+1] += 2;
					if ( ! griglia.alreadyClicked(i-1, j-1) )best[i-1][j-1] += 2;
					break;
				case 2:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 9;
					if ( ! griglia.alreadyClicked(i+1, j+1)) best[i+1][j+1] += 9;
					if ( ! griglia.alreadyClicked(i-1, j-1) )best[i-1][j-1] += 9;
					break;
				}

		// Direzione sinistra, n=3.
		for(int i=1; i < n-1; i++)
			for (int j=1; j < n-1; j++)
				switch(griglia.getRealSum(i-1, j+1, 's',3)){
				// Down-left 3-cell windows start at (i-1, j+1). j runs from 1 to n-2 here, which
				// keeps j+1 at most n-1 and the end column j-1 at least 0.
				case -2:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 10;
					if ( ! griglia.alreadyClicked(i+1, j-1)) best[i+1][j-1] += 10;
					if ( ! griglia.alreadyClicked(i-1, j+1) )best[i-1][j+1] += 10;
					break;
				case -1:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 5;
					if ( ! griglia.alreadyClicked(i+1, j-1)) best[i+1][j-1] += 5;
					if ( ! griglia.alreadyClicked(i-1, j+1) )best[i-1][j+1] += 5;
					break;
				case 1:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 2;
					if ( ! griglia.alreadyClicked(i+1, j-1)) best[i+1][j-1] += 2;
					if ( ! griglia.alreadyClicked(i-1, j+1) )best[i-1][j+1] += 2;
					break;
				case 2:
					if ( ! griglia.alreadyClicked(i, j) ) best[i][j] += 9;
					if ( ! griglia.alreadyClicked(i+1, j-1)) best[i+1][j-1] += 9;
					if ( ! griglia.alreadyClicked(i-1, j+1) )best[i-1][j+1] += 9;
					break;
				}


		// Si sceglie la prima casella con il punteggio massimo.
		for (int i = 0; i < n; i++) 
			for (int j = 0; j < n; j++) 
				if (best[i][j] > max) {
					// The strict > keeps the earliest cell in row-major order when scores tie. For
					// example, if (2,5) and (4,1) both reach 230, (2,5) is returned because row 2
					// is scanned first.
					max = best[i][j];
					k = i;
					l = j;
				}
		// Se la casella scelta è già occupata, si prende la prima casella libera.
		if (griglia.alreadyClicked(k,l)) {
			// The labeled break leaves both loops at the first free cell in row-major order, with
			// k and l pointing at it. If no cell is free, both loops run to the end and k and l
			// are each left at n.
			search: for (k = 0; k < n; k++) {
				for (l = 0; l < n; l++) {
					if (! griglia.alreadyClicked(k,l)) break search;
				}
			}
		}
		// The pair is row first and column second, the same (i, j) order used with alreadyClicked
		// and best.
		return new int[] {k,l};
	}

}
