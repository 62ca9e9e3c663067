/*
 * Tracks a released flag, and ensureNotReleased throws IllegalStateException once the flag is set;
 * create always returns an ActiveGuard. The flag is volatile, so a release set on one thread is
 * seen by checks on other threads, and setReleased(false) clears it again.
 */
package app.adfree;

public abstract class ReleaseGuard {
    public static ReleaseGuard create() {
        return new ActiveGuard();
    }

    public abstract void setReleased(boolean released);

    public abstract void ensureNotReleased();

    public static class ActiveGuard extends ReleaseGuard {
        public volatile boolean released;

        public ActiveGuard() {
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void ensureNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
