/*
 * Runs a match on an n-by-n grid where two players take turns claiming cells, scores straight runs
 * of each player's own cells, and reports every change to a GameScreen. Each click goes through
 * listened. move writes the mark to the screen and to the Grid as 1 or -1. score counts the move,
 * adds the points from chkScore and flips the turn, and finish runs once n*n moves have been
 * played. chkScore relies on the three values Grid keeps per cell: real holds the owner, temp
 * marks runs found during the current scan, and cplx keeps runs already paid, so a run is paid
 * once. The static totals count matches won across all controllers until reset is called.
 */
package inc.elevati.xtremetris.engine;

import inc.elevati.xtremetris.gui.GameScreen;

/**
 * 
 * Questa classe rappresenta il controller del match
 * 
 */
public class Controller {
	/**
	 * tot1 and tot2 count matches won by the sign 1 and sign -1 player; being static, they are
	 * shared by every controller, and only finish raises them.
	 */
	public static int tot1;
	public static int tot2;
	/**
	 * Moves played so far; score raises it before scoring, and the match ends when it equals n*n.
	 */
	int pc = 0;
	/**
	 * Match points: p1 collects chkScore(1) and p2 collects chkScore(-1), each only on that
	 * player's own move.
	 */
	public int p2 = 0;
	public int p1 = 0;
	GameScreen screen;
	int n;
	/**
	 * True while the player marking 1 is to move; score flips it at the end of every move.
	 */
	boolean turn;
	Grid griglia;

	/**
	 * Costruttore della classe
	 * 
	 * @param n
	 *            : la dimensione della griglia di gioco
	 * @param turn
	 *            : il turno iniziale
	 * @param screen
	 *            : la schermata associata al controller
	 */
	public Controller(int n, boolean turn, GameScreen screen) {
		this.screen = screen;
		this.n = n;
		this.turn = turn;
		// The grid gets the same n, and every cell starts with real, temp and cplx at the int
		// default of 0.
		griglia = new Grid(n);
	}

	/**
	 * Riporta i totali a zero
	 */
	public static void reset() {
		tot1 = 0;
		tot2 = 0;
	}

	/**
	 * 
	 * Restituisce la mappa delle caselle cliccate
	 * 
	 * @return boolean[][]: una matrice bidimensionale di booleani rappresentante
	 *         la griglia di gioco
	 */
	public boolean[][] getStatusMatrix() {
		// Each call builds a new matrix, true where the cell's real value is nonzero.
		boolean[][] matrix = new boolean[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				matrix[i][j] = griglia.alreadyClicked(i, j);
		return matrix;
	}

	/**
	 * Avvisa il controller della mossa del player, aggiorna punteggio e turno
	 * ed eventualmente termina il match
	 * 
	 * @param i
	 *            : le coordinate x
	 * @param j
	 *            : le coordinate y
	 */
	public void listened(int i, int j) {
		// move must come first because chkScore reads the cell just placed, and score must run
		// before setTurnImage so the screen shows the already flipped turn.
		move(i, j);
		score();
		screen.setTurnImage(turn);
		// pc was just raised by score, so on a 3x3 grid this fires on the ninth click.
		if (pc == n * n)
			finish();

	}

	/**
	 * Esegue la mossa
	 * 
	 * @param i
	 *            : le coordinate x
	 * @param j
	 *            : le coordinate y
	 */
	void move(int i, int j) {
		// The sign written here (1 or -1) is exactly what chkScore sums to recognise a run owned
		// by the mover.
		if (turn) {
			screen.setImage(i, j, true);
			griglia.insertValue(i, j, 1);
		} else {
			screen.setImage(i, j, false);
			griglia.insertValue(i, j, -1);
		}
	}

	/**
	 * Comunica alla schermata il completamento del match
	 * 
	 */
	protected void finish() {
		// A tie raises neither total; changeScore is sent again so the screen shows the new totals
		// before endGame.
		if (p1 > p2)
			tot1++;
		if (p2 > p1)
			tot2++;
		screen.changeScore(p1, p2, tot1, tot2);
		screen.endGame(p1, p2, turn);
	}

	/**
	 * Metodo che richiama la logica del dominio per il calcolo del punteggio,
	 * aggiorna lo stato delle variabili di controllo e lo invia alla schermata
	 */
	void score() {
		// pc is raised first so this move is counted. A run needs at least three marks of one
		// player; with alternating turns the first mover places them on moves 1, 3 and 5, so no
		// earlier move can score.
		if (++pc >= 5) {
			// turn still names the player who just moved; it is flipped only at the end of this
			// method.
			if (turn)
				p1 += chkScore(1);
			else
				p2 += chkScore(-1);
		}
		screen.changeScore(p1, p2, tot1, tot2);
		// Flipping last keeps chkScore and changeScore working on the mover's side.
		turn = !turn;
	}

	/**
	 * Resuisce il punteggio vero e proprio dopo l'analisi della grid,
	 * aggiornando lo stato della parte grafica
	 * 
	 * @param sign
	 *            : il simbolo che parte dalla casella
	 * @return la quantita' di punti guadagnata dalla mossa
	 */
	int chkScore(int sign) {

		// Points per run: 13 for length 8, 10 for 7, 8 for 6, 5 for 5, 3 for 4 and 1 for 3.
		int score = 0;

		// Lengths are scanned from longest to shortest. Once a long run is marked temp, any
		// shorter run lying inside it has a temp sum of len*sign and is skipped. For example, a
		// freshly owned row of 4 pays 3 points rather than 3 plus 1 plus 1.
		if (n >= 8) {
			for (int i = 0; i < n; i++) {
				// Horizontal runs start at column j-1, ranging from 0 to n-8, so the eighth cell
				// lands at most on column n-1; the later blocks use the same shape with n-len.
				for (int j = 1; j < n - 6; j++) {
					// Cells hold 1, -1 or 0, so a real sum of 8*sign means all eight belong to the
					// mover. The cplx test skips a run fully paid on an earlier move, and the temp
					// test skips one already taken in this call. A previously paid run of 3
					// extended to 4 has a cplx sum of 3*sign, so it still pays.
					if (griglia.getRealSum(i, j - 1, 'o', 8) == 8 * sign
							&& griglia.getCplxSum(i, j - 1, 'o', 8) != 8 * sign
							&& griglia.getTempSum(i, j - 1, 'o', 8) != 8 * sign) {
						// Marking the run as temp keeps its shorter sub-runs from being paid again
						// later in this call.
						griglia.insertTemp(i, j - 1, sign, 'o', 8);
						score += 13;
						if (sign == 1)
							screen.addLine(i, j - 1, 'o', 0, 8);
						else
							screen.addLine(i, j - 1, 'o', 4, 8);
					}
				}
			}

			// Vertical runs start on rows 0 to n-8 and cover every column.
			for (int i = 1; i < n - 6; i++) {
				for (int j = 0; j < n; j++) {
					if (griglia.getRealSum(i - 1, j, 'v', 8) == 8 * sign
							&& griglia.getCplxSum(i - 1, j, 'v', 8) != 8 * sign
							&& griglia.getTempSum(i - 1, j, 'v', 8) != 8 * sign) {
						griglia.insertTemp(i - 1, j, sign, 'v', 8);
						score += 13;
						if (sign == 1)
							screen.addLine(i - 1, j, 'v', 0, 8);
						else
							screen.addLine(i - 1, j, 'v', 4, 8);
					}
				}
			}

			// Down-right diagonals need room both downward and rightward, so both start indices
			// stop at n-8.
			for (int i = 1; i < n - 6; i++) {
				for (int j = 1; j < n - 6; j++) {
					if (griglia.getRealSum(i - 1, j - 1, 'd', 8) == 8 * sign
							&& griglia.getCplxSum(i - 1, j - 1, 'd', 8) != 8 * sign
							&& griglia.getTempSum(i - 1, j - 1, 'd', 8) != 8 * sign) {
						griglia.insertTemp(i - 1, j - 1, sign, 'd', 8);
							score += 13;
							if (sign == 1)
								screen.addLine(i - 1, j - 1, 'd', 0, 8);
							else
								screen.addLine(i - 1, j - 1, 'd', 4, 8);
					}
				}
			}

			// 's' runs go down and to the left, so the start column j+1 ranges from 7 to n-1,
			// keeping the last column j+1-7 at or above 0.
			for (int i = 1; i < n - 6; i++) {
				for (int j = 6; j < n - 1; j++) {
					if (griglia.getRealSum(i - 1, j + 1, 's', 8) == 8 * sign
							&& griglia.getCplxSum(i - 1, j + 1, 's', 8) != 8 * sign
							&& griglia.getTempSum(i - 1, j + 1, 's', 8) != 8 * sign) {
						griglia.insertTemp(i - 1, j + 1, sign, 's', 8);
						score += 13;
						if (sign == 1)
							screen.addLine(i - 1, j + 1, 's', 0, 8);
						else
							screen.addLine(i - 1, j + 1, 's', 4, 8);
					}
				}
			}
		}

		// Each length is guarded so its loops only run when a run of that length fits in n.
		if (n >= 7) {
			for (int i = 0; i < n; i++) {
				for (int j = 1; j < n - 5; j++) {
					if (griglia.getRealSum(i, j - 1, 'o', 7) == 7 * sign
							&& griglia.getCplxSum(i, j - 1, 'o', 7) != 7 * sign
							&& griglia.getTempSum(i, j - 1, 'o', 7) != 7 * sign) {
						griglia.insertTemp(i, j - 1, sign, 'o', 7);
						score += 10;
						if (sign == 1)
							screen.addLine(i, j - 1, 'o', 0, 7);
						else
							screen.addLine(i, j - 1, 'o', 4, 7);
					}
				}
			}

			for (int i = 1; i < n - 5; i++) {
				for (int j = 0; j < n; j++) {
					if (griglia.getRealSum(i - 1, j, 'v', 7) == 7 * sign
							&& griglia.getCplxSum(i - 1, j, 'v', 7) != 7 * sign
							&& griglia.getTempSum(i - 1, j, 'v', 7) != 7 * sign) {
						griglia.insertTemp(i - 1, j, sign, 'v', 7);
						score += 10;
						if (sign == 1)
							screen.addLine(i - 1, j, 'v', 0, 7);
						else
							screen.addLine(i - 1, j, 'v', 4, 7);
					}
				}
			}

			for (int i = 1; i < n - 5; i++) {
				for (int j = 1; j < n - 5; j++) {
					if (griglia.getRealSum(i - 1, j - 1, 'd', 7) == 7 * sign
							&& griglia.getCplxSum(i - 1, j - 1, 'd', 7) != 7 * sign
							&& griglia.getTempSum(i - 1, j - 1, 'd', 7) != 7 * sign) {
						griglia.insertTemp(i - 1, j - 1, sign, 'd', 7);
						score += 10;
						if (sign == 1)
							screen.addLine(i - 1, j - 1, 'd', 0, 7);
						else
							screen.addLine(i - 1, j - 1, 'd', 4, 7);
					}
				}
			}

			for (int i = 1; i < n - 5; i++) {
				for (int j = 5; j < n - 1; j++) {
					if (griglia.getRealSum(i - 1, j + 1, 's', 7) == 7 * sign
							&& griglia.getCplxSum(i - 1, j + 1, 's', 7) != 7 * sign
							&& griglia.getTempSum(i - 1, j + 1, 's', 7) != 7 * sign) {
						griglia.insertTemp(i - 1, j + 1, sign, 's', 7);
						score += 10;
						if (sign == 1)
							screen.addLine(i - 1, j + 1, 's', 0, 7);
						else
							screen.addLine(i - 1, j + 1, 's', 4, 7);
					}
				}
			}
		}
		if (n >= 6) {
			for (int i = 0; i < n; i++) {
				for (int j = 1; j < n - 4; j++) {
					if (griglia.getRealSum(i, j - 1, 'o', 6) == 6 * sign
							&& griglia.getCplxSum(i, j - 1, 'o', 6) != 6 * sign
							&& griglia.getTempSum(i, j - 1, 'o', 6) != 6 * sign) {
						griglia.insertTemp(i, j - 1, sign, 'o', 6);
						score += 8;
						if (sign == 1)
							screen.addLine(i, j - 1, 'o', 0, 6);
						else
							screen.addLine(i, j - 1, 'o', 4, 6);
					}
				}
			}

			for (int i = 1; i < n - 4; i++) {
				for (int j = 0; j < n; j++) {
					if (griglia.getRealSum(i - 1, j, 'v', 6) == 6 * sign
							&& griglia.getCplxSum(i - 1, j, 'v', 6) != 6 * sign
							&& griglia.getTempSum(i - 1, j, 'v', 6) != 6 * sign) {
						griglia.insertTemp(i - 1, j, sign, 'v', 6);
						score += 8;
						if (sign == 1)
							screen.addLine(i - 1, j, 'v', 0, 6);
						else
							screen.addLine(i - 1, j, 'v', 4, 6);
					}
				}
			}

			for (int i = 1; i < n - 4; i++) {
				for (int j = 1; j < n - 4; j++) {
					if (griglia.getRealSum(i - 1, j - 1, 'd', 6) == 6 * sign
							&& griglia.getCplxSum(i - 1, j - 1, 'd', 6) != 6 * sign
							&& griglia.getTempSum(i - 1, j - 1, 'd', 6) != 6 * sign) {
						griglia.insertTemp(i - 1, j - 1, sign, 'd', 6);
						score += 8;
						if (sign == 1)
							screen.addLine(i - 1, j - 1, 'd', 0, 6);
						else
							screen.addLine(i - 1, j - 1, 'd', 4, 6);
					}
				}
			}

			for (int i = 1; i < n - 4; i++) {
				for (int j = 4; j < n - 1; j++) {
					if (griglia.getRealSum(i - 1, j + 1, 's', 6) == 6 * sign
							&& griglia.getCplxSum(i - 1, j + 1, 's', 6) != 6 * sign
							&& griglia.getTempSum(i - 1, j + 1, 's', 6) != 6 * sign) {
						griglia.insertTemp(i - 1, j + 1, sign, 's', 6);
						score += 8;
						if (sign == 1)
							screen.addLine(i - 1, j + 1, 's', 0, 6);
						else
							screen.addLine(i - 1, j + 1, 's', 4, 6);
					}
				}
			}
		}
		if (n >= 5) {
			for (int i = 0; i < n; i++) {
				for (int j = 1; j < n - 3; j++) {
					if (griglia.getRealSum(i, j - 1, 'o', 5) == 5 * sign
							&& griglia.getCplxSum(i, j - 1, 'o', 5) != 5 * sign
							&& griglia.getTempSum(i, j - 1, 'o', 5) != 5 * sign) {
						griglia.insertTemp(i, j - 1, sign, 'o', 5);
						score += 5;
						if (sign == 1)
							screen.addLine(i, j - 1, 'o', 0, 5);
						else
							screen.addLine(i, j - 1, 'o', 4, 5);
					}
				}
			}

			for (int i = 1; i < n - 3; i++) {
				for (int j = 0; j < n; j++) {
					if (griglia.getRealSum(i - 1, j, 'v', 5) == 5 * sign
							&& griglia.getCplxSum(i - 1, j, 'v', 5) != 5 * sign
							&& griglia.getTempSum(i - 1, j, 'v', 5) != 5 * sign) {
						griglia.insertTemp(i - 1, j, sign, 'v', 5);
						score += 5;
						if (sign == 1)
							screen.addLine(i - 1, j, 'v', 0, 5);
						else
							screen.addLine(i - 1, j, 'v', 4, 5);
					}
				}
			}

			for (int i = 1; i < n - 3; i++) {
				for (int j = 1; j < n - 3; j++) {
					if (griglia.getRealSum(i - 1, j - 1, 'd', 5) == 5 * sign
							&& griglia.getCplxSum(i - 1, j - 1, 'd', 5) != 5 * sign
							&& griglia.getTempSum(i - 1, j - 1, 'd', 5) != 5 * sign) {
						griglia.insertTemp(i - 1, j - 1, sign, 'd', 5);
						score += 5;
						if (sign == 1)
							screen.addLine(i - 1, j - 1, 'd', 0, 5);
						else
							screen.addLine(i - 1, j - 1, 'd', 4, 5);
					}
				}
			}

			for (int i = 1; i < n - 3; i++) {
				for (int j = 3; j < n - 1; j++) {
					if (griglia.getRealSum(i - 1, j + 1, 's', 5) == 5 * sign
							&& griglia.getCplxSum(i - 1, j + 1, 's', 5) != 5 * sign
							&& griglia.getTempSum(i - 1, j + 1, 's', 5) != 5 * sign) {
						griglia.insertTemp(i - 1, j + 1, sign, 's', 5);
						score += 5;
						if (sign == 1)
							screen.addLine(i - 1, j + 1, 's', 0, 5);
						else
							screen.addLine(i - 1, j + 1, 's', 4, 5);
					}
				}
			}
		}
		// Lengths 4 and 3 need no guard: with n=3 the length-4 loops have j<1 or i<1 and never
		// run.
		for (int i = 0; i < n; i++) {
			for (int j = 1; j < n - 2; j++) {
				if (griglia.getRealSum(i, j - 1, 'o', 4) == 4 * sign
						&& griglia.getCplxSum(i, j - 1, 'o', 4) != 4 * sign
						&& griglia.getTempSum(i, j - 1, 'o', 4) != 4 * sign) {
					griglia.insertTemp(i, j - 1, sign, 'o', 4);
					score += 3;
					if (sign == 1)
						screen.addLine(i, j - 1, 'o', 0, 4);
					else
						screen.addLine(i, j - 1, 'o', 4, 4);
				}
			}
		}

		for (int i = 1; i < n - 2; i++) {
			for (int j = 0; j < n; j++) {
				if (griglia.getRealSum(i - 1, j, 'v', 4) == 4 * sign
						&& griglia.getCplxSum(i - 1, j, 'v', 4) != 4 * sign
						&& griglia.getTempSum(i - 1, j, 'v', 4) != 4 * sign) {
					griglia.insertTemp(i - 1, j, sign, 'v', 4);
					score += 3;
					if (sign == 1)
						screen.addLine(i - 1, j, 'v', 0, 4);
					else
						screen.addLine(i - 1, j, 'v', 4, 4);
				}
			}
		}

		for (int i = 1; i < n - 2; i++) {
			for (int j = 1; j < n - 2; j++) {
				if (griglia.getRealSum(i - 1, j - 1, 'd', 4) == 4 * sign
						&& griglia.getCplxSum(i - 1, j - 1, 'd', 4) != 4 * sign
						&& griglia.getTempSum(i - 1, j - 1, 'd', 4) != 4 * sign) {
					griglia.insertTemp(i - 1, j - 1, sign, 'd', 4);
					score += 3;
					if (sign == 1)
						screen.addLine(i - 1, j - 1, 'd', 0, 4);
					else
						screen.addLine(i - 1, j - 1, 'd', 4, 4);
				}
			}
		}

		for (int i = 1; i < n - 2; i++) {
			for (int j = 2; j < n - 1; j++) {
				if (griglia.getRealSum(i - 1, j + 1, 's', 4) == 4 * sign
						&& griglia.getCplxSum(i - 1, j + 1, 's', 4) != 4 * sign
						&& griglia.getTempSum(i - 1, j + 1, 's', 4) != 4 * sign) {
					griglia.insertTemp(i - 1, j + 1, sign, 's', 4);
					score += 3;
					if (sign == 1)
						screen.addLine(i - 1, j + 1, 's', 0, 4);
					else
						screen.addLine(i - 1, j + 1, 's', 4, 4);
				}
			}
		}

		// Runs of 3 are the shortest that score, worth 1 point each.
		for (int i = 0; i < n; i++) {
			for (int j = 1; j < n - 1; j++) {
				if (griglia.getRealSum(i, j - 1, 'o', 3) == 3 * sign
						&& griglia.getCplxSum(i, j - 1, 'o', 3) != 3 * sign
						&& griglia.getTempSum(i, j - 1, 'o', 3) != 3 * sign) {
					griglia.insertTemp(i, j - 1, sign, 'o', 3);
					score++;
					if (sign == 1)
						screen.addLine(i, j - 1, 'o', 0, 3);
					else
						screen.addLine(i, j - 1, 'o', 4, 3);
				}
			}
		}

		for (int i = 1; i < n - 1; i++) {
			for (int j = 0; j < n; j++) {
				if (griglia.getRealSum(i - 1, j, 'v', 3) == 3 * sign
						&& griglia.getCplxSum(i - 1, j, 'v', 3) != 3 * sign
						&& griglia.getTempSum(i - 1, j, 'v', 3) != 3 * sign) {
					griglia.insertTemp(i - 1, j, sign, 'v', 3);
					score++;
					if (sign == 1)
						screen.addLine(i - 1, j, 'v', 0, 3);
					else
						screen.addLine(i - 1, j, 'v', 4, 3);
				}
			}
		}

		for (int i = 1; i < n - 1; i++) {
			for (int j = 1; j < n - 1; j++) {
				if (griglia.getRealSum(i - 1, j - 1, 'd', 3) == 3 * sign
						&& griglia.getCplxSum(i - 1, j - 1, 'd', 3) != 3 * sign
						&& griglia.getTempSum(i - 1, j - 1, 'd', 3) != 3 * sign) {
					griglia.insertTemp(i - 1, j - 1, sign, 'd', 3);
					score++;
					if (sign == 1)
						screen.addLine(i - 1, j - 1, 'd', 0, 3);
					else
						screen.addLine(i - 1, j - 1, 'd', 4, 3);
				}
			}
		}

		// For length 3, the 's' start column j+1 ranges from 2 to n-1, so the run ends on column
		// j-1, which is at least 0.
		for (int i = 1; i < n - 1; i++) {
			for (int j = 1; j < n - 1; j++) {
				if (griglia.getRealSum(i - 1, j + 1, 's', 3) == 3 * sign
						&& griglia.getCplxSum(i - 1, j + 1, 's', 3) != 3 * sign
						&& griglia.getTempSum(i - 1, j + 1, 's', 3) != 3 * sign) {
					griglia.insertTemp(i - 1, j + 1, sign, 's', 3);
					score++;
					if (sign == 1)
						screen.addLine(i - 1, j + 1, 's', 0, 3);
					else
						screen.addLine(i - 1, j + 1, 's', 4, 3);
				}
			}
		}
		// After all directions, temp marks of this sign become cplx and temp is cleared, so later
		// moves treat these runs as paid and the next scan starts with no temp marks.
		griglia.Validate(sign);
		return score;
	}
}
