/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package inc.elevati.xtremetris;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "inc.elevati.xtremetris.permission.C2D_MESSAGE";
	}
}
