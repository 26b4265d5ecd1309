// Stand-in, for compiling only, of the box firmware's android.view.IWindowManager: stock Android
// lacks getLastInputKeycode(). On the box the firmware's own class runs; under Robolectric its
// android-all one does.
package android.view;

import android.os.IBinder;
import android.os.RemoteException;

public interface IWindowManager {
	int getLastInputKeycode() throws RemoteException;

	abstract class Stub {
		public static IWindowManager asInterface(IBinder obj) {
			return obj == null ? null : (IWindowManager) obj.queryLocalInterface("android.view.IWindowManager");
		}
	}
}
