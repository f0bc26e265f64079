/*
 * Component whose state is set to 0 when constructed and again after each base reset.
 */
package PriviMex;

public class ResettableState
        extends StatefulComponent {
    public ResettableState(Object owner, Object lock) {
        super(owner, lock);
        setState(0);
    }

    @Override
    public void reset() {
        super.reset();
        setState(0);
    }
}
