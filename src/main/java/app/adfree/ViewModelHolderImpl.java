package app.adfree;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * ViewModelHolder backed by the owner's LoaderManager, which keeps its loaders in the owner's
 * ViewModelStore (the store passed here).
 */
public final class ViewModelHolderImpl extends ViewModelHolder {
    public final LoaderManager loaderManager;

    public ViewModelHolderImpl(LifecycleOwner owner, ViewModelStore viewModelStore) {
        // The owner must also be a ViewModelStoreOwner; the intersection cast throws
        // ClassCastException otherwise.
        this.loaderManager = LoaderManager.getInstance((LifecycleOwner & ViewModelStoreOwner) owner);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // Writes the state of each loader to writer.
        loaderManager.dump(prefix, fd, writer, args);
    }

    @Override
    public void onCleared() {
        // Marks each loader to deliver its current data again, if it has any.
        loaderManager.markForRedelivery();
    }
}
