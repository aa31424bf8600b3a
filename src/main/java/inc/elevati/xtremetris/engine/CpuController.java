package inc.elevati.xtremetris.engine;

import inc.elevati.xtremetris.ais.AI;
import inc.elevati.xtremetris.ais.HardAI;
import inc.elevati.xtremetris.ais.LowAI;
import inc.elevati.xtremetris.ais.MediumAI;
import inc.elevati.xtremetris.gui.GameScreen;
import inc.elevati.xtremetris.utilities.UtilityData;

/**
 * 
 * Questa classe rappresenta il controller di un match CPU vs PLAYER
 * 
 */
public class CpuController extends Controller {
	private AI cpu;

	/**
	 * Costruttore della classe
	 * 
	 * @param n
	 *            : la dimensione della griglia
	 * @param diff
	 *            : la difficolta' della cpu
	 * @param uturn
	 *            : il turno di partenza
	 * @param screen
	 *            : la schermata associata al controller
	 */
	public CpuController(int n, int diff, boolean uturn, GameScreen screen) {
		super(n, uturn, screen);
		switch (diff) {
		case 1:
			// -1 is the value the CPU's cells take, since the CPU moves while turn is false.
			cpu = new LowAI(griglia, n, -1);
			break;
		case 2:
			cpu = new MediumAI(griglia, n);
			break;
		case 3:
			cpu = new HardAI(griglia, n);
			break;
		}
	}

	/**
	 * Avvia l'esecuzione della logica di gioco
	 * 
	 * @throws InterruptedException
	 *             : a causa dei metodi wait e sleep
	 */
	public void startControlLogic() throws InterruptedException {
			// This blocks in wait(), so it needs its own thread. listened() wakes it after each
			// move, and the loop ends once every cell is filled.
			screen.setActiveScreen(n, false);	
			while (pc < n * n) {
				synchronized (this) {	
					if (turn) {
						screen.setActiveScreen(n, true);
						// This is the human's turn: input is enabled and the thread sleeps until a
						// move is notified.
						wait();
					} else if (!turn && pc < n * n) {
						int[] choose = cpu.doMove();
						// Without fast mode, a 350 ms pause comes before the CPU's move is
						// clicked.
						if( !UtilityData.isFastCpu() ) Thread.sleep( 350 );
						screen.doClick(choose[0], choose[1]);
						wait();
					}
				}
			}
	}

	/**
	 * Avvisa il controller della mossa eseguita, eventualmente termina il
	 * match e riattiva il thread in attesa
	 * 
	 * @param i
	 *            : la coordinata x
	 * @param j
	 *            : la coordinata y
	 */
	@Override
	public void listened(int i, int j) {
		synchronized (this) {
			// Input is disabled first, so no click can start while this move is applied.
			screen.setActiveScreen(n, false);		
			move(i, j);
			score();
			if (pc == n * n)
				finish();
			// notify() must be called while holding this monitor, or it throws
			// IllegalMonitorStateException. It wakes startControlLogic().
			notify();
		}
	}
}
