package inc.elevati.xtremetris.engine;

/**
 * 
 * Rappresenta la griglia logica che mantiene lo stato del gioco
 *
 */
public class Grid {
	private int n;
	/**
	 * Each cell keeps three layers. real is the owner, temp holds marks from the current scoring
	 * pass, and cplx holds cells of runs already scored.
	 */
	private Casella[][] gr;

	/**
	 * Costruttore della classe
	 * 
	 * @param n
	 *            : la dimensione della griglia
	 */
	Grid(int n) {
		this.n = n;
		gr = new Casella[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				gr[i][j] = new Casella();
	}

	/**
	 * Classe privata interna che rappresenta la casella della griglia
	 *
	 */
	private class Casella {
		private int cplx; //stato finale della casella
		private int real; //simbolo che ha occupato la casella
		private int temp; //simbolo che is accingerebbe ad occupare la casella
	}

	/**
	 * Inserisce un valore nella griglia con una determinata operazione
	 * @param n_i : la coordinata x
	 * @param n_j : la coordinata y
	 * @param value: il valore da inserire (1,-1,0)
	 */
	void insertValue(int n_i, int n_j, int value) {
		gr[n_i][n_j].real = value;
	}

	/**
	 * Inserisce un valore nella griglia con una determinata operazione
	 * @param n_i : la coordinata x
	 * @param n_j : la coordinata y
	 * @param value: il valore da inserire (1,-1,0)
	 * @param option: la direzione da cui proviene (d,o,s,v)
	 * @param cnt_val: il numero di caselle in cui inserire il valore in quella direzione
	 */
	void insertTemp(int n_i, int n_j, int value, char option, int cnt_val) {

		// There are no bounds checks, so the caller must keep all cnt_val cells inside the grid or
		// an ArrayIndexOutOfBoundsException follows. A cnt_val of zero or less writes nothing.
		if (cnt_val > 0) {
			this.gr[n_i][n_j].temp = value;
			// An option outside d, o, s and v marks only the first cell.
			switch (option) {
			case 'v':
				this.insertTemp(n_i + 1, n_j, value, option, --cnt_val);
				break;
			case 's':
				this.insertTemp(n_i + 1, n_j - 1, value, option, --cnt_val);
				break;
			case 'd':
				this.insertTemp(n_i + 1, n_j + 1, value, option, --cnt_val);
				break;
			case 'o':
				this.insertTemp(n_i, n_j + 1, value, option, --cnt_val);
				break;
			}
		}
	}

	/**
	 * Restituisce la somma dei valori della colonna complessa della griglia
	 * @param n_i: la coordinata x
	 * @param n_j: la coordinata y
	 * @param option: la direzione di spostamento(d,o,s,v)
	 * @param cnt_val: il numero di caselle da scorrere
	 * @return la somma
	 */
	int getCplxSum(int n_i, int n_j, char option, int cnt_val) {
		int sum = 0;
		if (cnt_val > 0) {
			sum += this.gr[n_i][n_j].cplx;

			switch (option) {
			case 'v':
				sum += this.getCplxSum(n_i + 1, n_j, option, --cnt_val);
				break;
			case 's':
				sum += this.getCplxSum(n_i + 1, n_j - 1, option, --cnt_val);
				break;
			case 'd':
				sum += this.getCplxSum(n_i + 1, n_j + 1, option, --cnt_val);
				break;
			case 'o':
				sum += this.getCplxSum(n_i, n_j + 1, option, --cnt_val);
				break;
			} // fine switch
		}// fine if
		else sum = 0;
		return sum;
	}

	/**
	 * Restituisce la somma dei valori della colonna reale della griglia
	 * @param n_i: la coordinata x
	 * @param n_j: la coordinata y
	 * @param option: la direzione di spostamento(d,o,s,v)
	 * @param cnt_val: il numero di caselle da scorrere
	 * @return la somma
	 */
	public int getRealSum(int n_i, int n_j, char option, int cnt_val) {
		int sum = 0;
		if (cnt_val > 0) {
			// Example: from (0,0) along 'o' with 3, a row holding 1, 1, -1 gives 1. Since cells
			// hold -1, 0 or 1, a sum of cnt_val*sign means every cell holds sign.
			sum += this.gr[n_i][n_j].real;
			switch (option) {
			case 'v':
				sum += this.getRealSum(n_i + 1, n_j, option, --cnt_val);
				break;
			case 's':
				sum += this.getRealSum(n_i + 1, n_j - 1, option, --cnt_val);
				break;
			case 'd':
				sum += this.getRealSum(n_i + 1, n_j + 1, option, --cnt_val);
				break;
			case 'o':
				sum += this.getRealSum(n_i, n_j + 1, option, --cnt_val);
				break;
			}// fine switch
		}// fine if
		else
			sum = 0;
		return sum;
	}

	/**
	 * Restituisce la somma dei valori della colonna temporanea della griglia
	 * @param n_i: la coordinata x
	 * @param n_j: la coordinata y
	 * @param option: la direzione di spostamento(d,o,s,v)
	 * @param cnt_val: il numero di caselle da scorrere
	 * @return la somma
	 */
	int getTempSum(int n_i, int n_j, char option, int cnt_val) {
		
		int sum = 0;
		if (cnt_val > 0) {
			// Like the other sums, an unknown option counts only the starting cell.
			sum += this.gr[n_i][n_j].temp;

			switch (option) {
			case 'v':
				sum += this.getTempSum(n_i + 1, n_j, option, --cnt_val);
				break;
			case 's':
				sum += this.getTempSum(n_i + 1, n_j - 1, option, --cnt_val);
				break;
			case 'd':
				sum += this.getTempSum(n_i + 1, n_j + 1, option, --cnt_val);
				break;
			case 'o':
				sum += this.getTempSum(n_i, n_j + 1, option, --cnt_val);
				break;
			} // fine switch
		}// fine if
		else sum = 0;
		return sum;
	}

	/**
	 * Convalida il punteggio di una determinate direzione, riportando i cambiamenti da temporanei a reali
	 * @param sign : il simbolo del punteggio
	 */
	void Validate(int sign) {

		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				// Only marks of this sign are promoted and cleared. Marks of the other sign are
				// left as they are.
				if (gr[i][j].temp == sign) {
					gr[i][j].cplx = sign;
					gr[i][j].temp = 0;
				}
			}
	}

	/**
	 * Richiede se la casella in entrata e' stata o no cliccata
	 * @param i : la coordinata x
	 * @param j : la coordinata y
	 * @return true se e' stata cliccata, false altrimenti;
	 */
	public boolean alreadyClicked(int i, int j) {
		return gr[i][j].real != 0;
	}
}
