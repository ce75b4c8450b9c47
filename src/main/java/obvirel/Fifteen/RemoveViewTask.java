/*
 * Detaches the owning listener's view from its group when run.
 */
package obvirel.Fifteen;

class RemoveViewTask implements Runnable {
    final FadeOutListener owner;

    RemoveViewTask(FadeOutListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.group.removeViewInLayout(owner.view);
    }
}
