package obvirel.Fifteen;

// Counts running operations: onBusy() is called on every acquire,
// onIdle() when the count drops back to zero.
abstract class BusyLock {
    private int numLocks = 0;

    public void release() {
        numLocks--; // release the lock
        if(numLocks == 0) onIdle();
    }

    public void acquire() {
        numLocks++;
        onBusy();
    }

    abstract void onIdle(); // override me
    abstract void onBusy(); // override me
    public boolean isHeld() { return numLocks > 0; }
}
