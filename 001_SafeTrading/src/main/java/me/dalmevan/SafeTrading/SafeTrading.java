/*
 * Plugin entry point. Enabling registers the trade listener and the /trade command, starts a
 * Metrics instance, and fills the two slot lists that every box lookup in the listener reads;
 * those lists stay empty until this runs. Disabling hands boxed items back for every open trade.
 */
package me.dalmevan.SafeTrading;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SafeTrading extends JavaPlugin{

	

	public void onEnable(){
		
		getServer().getPluginManager().registerEvents(new TradeListener(), this);
		
		getCommand("trade").setExecutor(new tradeCmd(this));
		
		try{
			Metrics metric = new Metrics(this);
			metric.start();
			System.out.println("Metrics started: http://mcstats.org/plugin/SafeTrading");
		}catch(IOException e){
			System.out.println("Error Submitting stats!");
		}
		
		// Set the slots of the inventory here. 
		// Slot = row * 9 + column: the right box is columns 6-8 of rows 1-3, and the left box is
		// columns 0-2.
		
		// Right Part
		TradeListener.rightslots.add(15);
		TradeListener.rightslots.add(16);
		TradeListener.rightslots.add(17);
		
		TradeListener.rightslots.add(24);
		TradeListener.rightslots.add(25);
		TradeListener.rightslots.add(26);
		
		TradeListener.rightslots.add(33);
		TradeListener.rightslots.add(34);
		TradeListener.rightslots.add(35);
		
		
		//Left part
		TradeListener.leftslots.add(9);
		TradeListener.leftslots.add(10);
		TradeListener.leftslots.add(11);
		
		TradeListener.leftslots.add(18);
		TradeListener.leftslots.add(19);
		TradeListener.leftslots.add(20);
		
		TradeListener.leftslots.add(27);
		TradeListener.leftslots.add(28);
		TradeListener.leftslots.add(29);
		
		
		
		System.out.println("Plugin enabled: v." + this.getDescription().getVersion());
	}
	
	
	public void onDisable(){
		// Each trade has two map entries. Closing it through the first partner removes both
		// entries, so the second partner then fails the containsKey check and is not processed
		// twice.
		for(Player on : Bukkit.getServer().getOnlinePlayers()){
			if(TradeListener.trades.containsKey(on)){
				Trade trade = TradeListener.trades.get(on);
				trade.closeTradeWhenShutdown();
			}			
		}
	}
	
}
