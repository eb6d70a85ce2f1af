/*
 * Busy-waits in run until a deadline, given in seconds and turned into an absolute millisecond
 * time, passes, then stops and has TradeListener remove its player's timer; end sets the deadline
 * to now.
 */
package me.dalmevan.SafeTrading;

import java.util.UUID;

public class RequestTimer implements Runnable{
	//the uuid of the CHECKING player
	private UUID uuid;
	private long timeout;
	private boolean running = true;
	
	protected RequestTimer(UUID uuid, long timeout) {
		this.uuid = uuid;
		this.timeout = System.currentTimeMillis() + (timeout * 1000);
	}
	
	public void end() {
		this.timeout = System.currentTimeMillis();
	}
	
	@Override
	public void run() {
		while (running) {
			if (System.currentTimeMillis() >= timeout) {
				
				this.running = false;
				TradeListener.removeTimer(uuid);
			}
		}		
	}

}
