package app.adfree;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Abstract holder whose instances are obtained through create.
 */
public abstract class ViewModelHolder {

	/**
	 * The owner must also implement ViewModelStoreProvider, otherwise the cast throws
	 * ClassCastException.
	 */
	public static ViewModelHolder create(HolderOwner owner) {
		return new ViewModelHolderImpl(owner, ((ViewModelStoreProvider) owner).getViewModelStore());
	}

	public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

	public abstract void onCleared();
}
