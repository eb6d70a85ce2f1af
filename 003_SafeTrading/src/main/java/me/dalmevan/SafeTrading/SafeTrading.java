/*
 * Starts and stops the trading plugin. On enable it registers the trade listener and the /trade
 * command, fills in missing config keys with defaults and saves them, binds a Vault economy
 * provider if one is wanted, starts metrics and fills TradeListener's static slot lists. On
 * disable it hands back whatever is still staked in open trades. The static config and economy
 * fields are read by other classes such as Trade.
 */
package me.dalmevan.SafeTrading;

import java.io.IOException;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SafeTrading extends JavaPlugin {

    
	/**
	 * Assigned in onEnable and null until then, so other classes must not read it before the
	 * plugin is enabled.
	 */
	public static Config c;
	/**
	 * Assigned only when UseEconomy is true and a provider is registered; otherwise it stays null.
	 */
	public static Economy economyPlugin;
	
	@Override
	public void onEnable() {
        
        this.getServer().getPluginManager().registerEvents(new TradeListener(), this);
        this.getCommand("trade").setExecutor(new tradeCmd(this));
      
        //Configstuff
        c = new Config("plugins/SafeTrading", "config.yml");
        // Each default is written only when its key is absent, so values a server owner has edited
        // survive restarts; saveConfig below persists any defaults added.
        if (!c.fc.isSet("RangeCancelerEnabled")) {
                c.fc.set("RangeCancelerEnabled", true);
        }
        if (!c.fc.isSet("CancelRange")) {
                c.fc.set("CancelRange", 20);
        }
        if (!c.fc.isSet("RightClickForTrade")) {
                c.fc.set("RightClickForTrade", false);
        }
       if (!c.fc.isSet("CanTpWhileTrade")) {
                c.fc.set("CanTpWhileTrade", false);
        }
       if (!c.fc.isSet("EnableBlacklistingWorlds")) {
                c.fc.set("EnableBlacklistingWorlds", false);
       }
       if (!c.fc.isSet("BarrierBlock")) {
                c.fc.set("BarrierBlock", "160:7");
       }
       if (!c.fc.isSet("UseEconomy")) {
                c.fc.set("UseEconomy", false);
       }
	    List blacklistedworlds = c.fc.getStringList("BlacklistedWorlds");
		// An empty list, whether the key is missing or was cleared by hand, is refilled with one
		// placeholder entry, so the saved list is never empty.
		if (blacklistedworlds.isEmpty()) {
			blacklistedworlds.add("world2");
			c.fc.set("BlacklistedWorlds", blacklistedworlds);
		}
	    
	    c.saveConfig();
	    
	    //Economy stuff
	    if (c.fc.getBoolean("UseEconomy")) {
		    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	        // Without a provider the plugin disables itself and returns early, skipping metrics
	        // and the slot setup below, so both slot lists stay empty.
	        if (economyProvider == null) {
	        	System.out.println("You have to install Vault and a economy plugin!");
	    		Bukkit.getServer().getPluginManager().disablePlugin(this);
	    		return;
	        } else {
	        	economyPlugin = economyProvider.getProvider();
	        }
	    }

		// METRICS
	        try {
	                Metrics metrics = new Metrics(this);
	                metrics.start();
	                System.out.println("Metrics started: http://mcstats.org/plugin/SafeTrading");
	        } catch (IOException e) {
	                System.out.println("Error Submitting stats!");
	        }

        // Slot indices of the right-hand trade box: with nine slots per row, 15–17, 24–26 and
        // 33–35 are the last three columns of rows two to four.
        TradeListener.rightslots.add(15);
        TradeListener.rightslots.add(16);
        TradeListener.rightslots.add(17);
        TradeListener.rightslots.add(24);
        TradeListener.rightslots.add(25);
        TradeListener.rightslots.add(26);
        TradeListener.rightslots.add(33);
        TradeListener.rightslots.add(34);
        TradeListener.rightslots.add(35);

        // The left-hand box mirrors it: 9–11, 18–20 and 27–29 are the first three columns of the
        // same rows.
        TradeListener.leftslots.add(9);
        TradeListener.leftslots.add(10);
        TradeListener.leftslots.add(11);
        TradeListener.leftslots.add(18);
        TradeListener.leftslots.add(19);
        TradeListener.leftslots.add(20);
        TradeListener.leftslots.add(27);
        TradeListener.leftslots.add(28);
        TradeListener.leftslots.add(29);
        
        System.out.println("Plugin enabled: v." + getDescription().getVersion());
                
	}

    
    @Override
	public void onDisable()
    {
       // Both partners are keys in trades, and closeTradeWhenShutdown removes both. When the loop
       // reaches the second partner, containsKey is false, so nothing is returned twice.
       for (Player player : Bukkit.getServer().getOnlinePlayers()) {
          if (TradeListener.trades.containsKey(player)) {
             Trade trade = TradeListener.trades.get(player);
             trade.closeTradeWhenShutdown();
          }
       }
      }









	
        
    
}
