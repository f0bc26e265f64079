package PriviMex;

/**
 * A component built for an owner, guarded by a lock, with a numbered state.
 */
public class StatefulComponent {
    protected Object owner;
    protected Object lock;
    private int state = 0;

    public StatefulComponent(Object owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the component's own fields to their start.
     */
    public void reset() {
        state = 0;
    }
}
