/*
 * Daemon timer with one inner task calling Housekeeper.cleanup; startPeriodic schedules that
 * single task, so it can succeed only once, and stop cancels both task and timer.
 */
package PriviMex;

import java.util.Timer;
import java.util.TimerTask;

class PeriodicTimer extends Timer{
    
    private CleanupTask task;    

    public PeriodicTimer(){
        super(true); //Is daemon
        task = new CleanupTask();
    }
    
    public void startPeriodic(long delay, long period){
        schedule(task, delay, period);    
    }
    
    public void stop(){
        task.cancel();
        cancel();
    }
    
    class CleanupTask extends TimerTask {
        public void run(){
            Housekeeper.cleanup();
        }
    }
}
