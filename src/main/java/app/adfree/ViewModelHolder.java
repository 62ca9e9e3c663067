/*
 * Declares abstract dump and onCleared hooks, and a factory that builds a ViewModelHolderImpl from
 * an owner and its ViewModelStore.
 */
package app.adfree;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ViewModelHolder {

	/**
	 * The owner must also implement ViewModelStoreOwner, otherwise the cast throws
	 * ClassCastException.
	 */
	public static ViewModelHolder create(LifecycleOwner owner) {
		return new ViewModelHolderImpl(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
	}

	public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

	public abstract void onCleared();
}
