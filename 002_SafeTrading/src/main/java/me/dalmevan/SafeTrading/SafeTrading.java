/*
 * Starts the trading plugin. onEnable registers TradeListener for events, hands the trade command
 * to tradeCmd, loads the YAML files and the language file, starts Metrics and fills
 * TradeListener's left and right slot lists. setupConfigs fills in missing config keys and links
 * Vault's Economy when UseEconomy is true. It then copies each language text, with its colour
 * codes translated, into a public static String that other classes read directly, so those statics
 * stay null until setupConfigs has run. onDisable walks the online players and closes any trade
 * TradeListener still holds for them.
 */
package me.dalmevan.SafeTrading;

import java.io.IOException;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SafeTrading extends JavaPlugin{
	/**
	 * Set in setupConfigs to config.yml under plugins/SafeTrading; it holds the options that get
	 * their defaults there.
	 */
	public static Config c;
	/**
	 * Holds lang.yml, which only names where the language file lives, through LanguageFile and
	 * LanguagePath.
	 */
	public static Config langsetup;
	/**
	 * The language file named by lang.yml; its keys feed the message strings below.
	 */
	public static Config language;
	
	/**
	 * Holds ignore.yml, opened in setupConfigs; it is not read or written further in this class.
	 */
	public static Config ignorecfg;
	/**
	 * Vault's Economy provider; it stays null unless UseEconomy is true and setupEconomy finds a
	 * registered provider.
	 */
	public static Economy economyPlugin = null;
			
	/**
	 * Message texts with their '&' colour codes already translated. They are null until
	 * setupConfigs assigns them, and several take their text from a key with another name, such as
	 * no_permissions for no_perms.
	 */
	public static String no_perms;	
	public static String already_sent_request;		
	public static String trade_ended_successful;
	public static String trade_was_cancelled;
	public static String received_money_through_trading;
	public static String trading_not_allowed_in_world;
	public static String in_delay;
	
	/**
	 * Labels for the trade inventory's title and items, loaded the same way as the messages above.
	 */
	public static String inventory_name;
	public static String inventory_barrierblock_name;
	public static String inventory_canceltradeblock_name;
	public static String inventory_holding_gold;
	public static String inventory_holding_gold_other_player;
	public static String inventory_add_1gold;
	public static String inventory_add_10gold;
	public static String inventory_add_100gold;
	public static String inventory_yourself;
	public static String inventory_other_player;
	public static String wool_ready;
	public static String wool_ready_other_player;
	public static String wool_unready_other_player;
	public static String wool_unready;
	public static String not_enough_money;
	public static String no_request_available;
	public static String player_not_online;
	public static String ignored_player_successfully;
	public static String ignored_player_already;
	public static String cannot_ignore_yourself;
	public static String player_is_ignored;	
	public static String removed_player_from_ignorelist;	
	public static String reload_config;
	public static String player_currently_trading;
	public static String more_nearby_to_player;
	public static String cannot_trade_with_yourself;
	public static String sent_request;
	public static String request_received;
	public static String successful_removed_player;
	public static String player_ignores_nobody;
	public static String player_ignores_everyone;
	public static String player_ignores_everyone_msg_otherplayer;
	
	 /**
	  * Bukkit calls this once on enable. The listener and command are registered before
	  * setupConfigs, so the message fields stay null until that call below returns.
	  */
	 public void onEnable() {   	
		 getServer().getPluginManager().registerEvents(new TradeListener(),this); 		 
		 // The trade command must be declared in the plugin description, because getCommand
		 // returns null for a name it does not know.
		 this.getCommand("trade").setExecutor(new tradeCmd(this));
		 // Loads every config and message string. When UseEconomy is set and Vault has no
		 // provider, this disables the plugin, but the rest of onEnable still runs.
		 setupConfigs();
		   
		 // A stats failure only prints a line: an IOException from Metrics does not stop the
		 // plugin from enabling.
		 try {
	            Metrics metrics = new Metrics(this);
	            metrics.start();
	       	    System.out.println("Metrics started: http://mcstats.org/plugin/SafeTrading");
	        } catch (IOException e) { 
	        	System.out.println("Error Submitting stats!");
	        }
		
		// inventory slots belonging to each side of the trade
		// Slot = row * 9 + column in a nine-wide inventory: 15, 24 and 33 are column 6 of rows 1,
		// 2 and 3, so the right side covers columns 6 to 8.
		TradeListener.rightslots.add(15);	TradeListener.rightslots.add(16);	TradeListener.rightslots.add(17);
		TradeListener.rightslots.add(24);	TradeListener.rightslots.add(25);	TradeListener.rightslots.add(26);
		TradeListener.rightslots.add(33);	TradeListener.rightslots.add(34);	TradeListener.rightslots.add(35);
		
		// The same rule holds for the left side: 9, 18 and 27 are column 0 of rows 1 to 3, so it
		// covers columns 0 to 2, while row 0 and columns 3 to 5 are added to neither list here.
		TradeListener.leftslots.add(9);		TradeListener.leftslots.add(10);	TradeListener.leftslots.add(11);
		TradeListener.leftslots.add(18);	TradeListener.leftslots.add(19);	TradeListener.leftslots.add(20);
		TradeListener.leftslots.add(27);	TradeListener.leftslots.add(28);	TradeListener.leftslots.add(29);
		
		System.out.println("Plugin enabled: v."+this.getDescription().getVersion());	 
	 }   	
	
	/**
	 * Each config key is written only when it is missing, so values an administrator edited
	 * survive. All defaults are saved together by one saveConfig call before the economy check
	 * reads UseEconomy.
	 */
	private void setupConfigs() {
		c = new Config("plugins/SafeTrading", "config.yml");	
		ignorecfg = new Config("plugins/SafeTrading", "ignore.yml");
		langsetup = new Config("plugins/SafeTrading", "lang.yml");
		
		if (!c.fc.isSet("RangeCancelerEnabled")) {
			c.fc.set("RangeCancelerEnabled", true);
		}	
		
		if (!c.fc.isSet("CancelRange")) {
			c.fc.set("CancelRange",20);
		}	
		
		if (!c.fc.isSet("RightClickForTrade")) {
			c.fc.set("RightClickForTrade",false);
		}	
		
		if (!c.fc.isSet("CanTpWhileTrade")) {
			c.fc.set("CanTpWhileTrade",false);
		}	
		
		if (!c.fc.isSet("EnableBlacklistingWorlds")) {
			c.fc.set("EnableBlacklistingWorlds",false);
		}	
		
		if (!c.fc.isSet("BarrierBlock")) {
			c.fc.set("BarrierBlock","160:7");
		}	
		
		if (!c.fc.isSet("EnableRequestTimer")) {
			c.fc.set("EnableRequestTimer",false);
		}	
		
		if (!c.fc.isSet("DelayToNextRequest")) {
			c.fc.set("DelayToNextRequest",10);
		}	
		
		if (!c.fc.isSet("UseEconomy")) {
			c.fc.set("UseEconomy", false);
		}
		
		// getStringList gives an empty list for a missing key, so a new file gets the placeholder
		// world2; a list emptied by hand is refilled with it too.
		List<String> list = c.fc.getStringList("BlacklistedWorlds");

		if (list.isEmpty()) {
			list.add("world2");
			c.fc.set("BlacklistedWorlds",list);
		}
		c.saveConfig();	

		// Reads UseEconomy after the save above, so a freshly written default of false skips Vault
		// entirely.
		if (c.fc.getBoolean("UseEconomy")) {
			 if (setupEconomy()){
				 System.out.println("Successfully linked plugin with Vault.");
			 }
			 else {
				 System.out.println("You need to install Vault and a economy plugin!");
				 // Disabling does not return from this method; the language file below is still
				 // loaded.
				 Bukkit.getServer().getPluginManager().disablePlugin(this);
			 }
		 }
		
		// LanguagePath is written only together with a missing LanguageFile, so a file that has
		// LanguageFile but lacks LanguagePath keeps LanguagePath unset.
		if (!langsetup.fc.isSet("LanguageFile")) {
			langsetup.fc.set("LanguageFile", "default.yml");
			langsetup.fc.set("LanguagePath", "plugins/SafeTrading/lang");
		}
		// Saved before the language file is opened, so a fresh lang.yml holds both keys that the
		// next line reads.
		langsetup.saveConfig();
		
		// The path and file name come from lang.yml, so pointing them at an edited copy switches
		// the language of every message.
		language = new Config(langsetup.fc.getString("LanguagePath"),langsetup.fc.getString("LanguageFile"));
				
		// Each default is used and written only where the file lacks its key, so an older file gets
		// the newer keys and the texts edited in it are kept.
		language.fc.options().header("this is the default language file\nCopy this file and edit it how u want. \nDont forgot to change the paths.");			
		
		language.fc.addDefault("no_permissions", "&cYou dont have the permissions to do that.");
		language.fc.addDefault("trade_ended_successful", "&aThe trade ended successful.");
		language.fc.addDefault("in_delay", "&cWait a few seconds. You sent already recently a trade request.");
		language.fc.addDefault("player_currently_trading", "&cYou cannot trade with this player. Hes currently trading.");
		language.fc.addDefault("trading_not_allowed_in_world", "&cTrading is not allowed in this world.");
		language.fc.addDefault("trade_canceled", "&cThe trade was canceled.");
		language.fc.addDefault("received_money_through_trading", "&aYou received money money through trading.");
		language.fc.addDefault("already_sent_request", "&cYou already sent a request to this player.");
		language.fc.addDefault("no_request_available", "&cTheres no request available.");
		language.fc.addDefault("player_not_online", "&cThis player is not more online.");
		// Overwrites the received_money_through_trading default set a few lines above, so only
		// this later value is saved.
		language.fc.addDefault("received_money_through_trading", "&aYou received money gold through trading.");	
		language.fc.addDefault("not_enough_money", "&cYou dont have enough money.");	
		language.fc.addDefault("wool_ready", "&aYou are Ready");
		language.fc.addDefault("wool_unready", "&cYou are not Ready");
		language.fc.addDefault("wool_ready_other_player","&aplayer is Ready");
		language.fc.addDefault("wool_unready_other_player","&cplayer is Unready");
		language.fc.addDefault("inventory_name","&6TradeInventory");
		language.fc.addDefault("inventory_barrierblock_name","&aBarrier");
		language.fc.addDefault("inventory_canceltradeblock_name","&cCancel Trade");
		language.fc.addDefault("inventory_holding_gold","&6You are gold money holding");
		language.fc.addDefault("inventory_holding_gold_other_player","&6player is holding gold money");
		language.fc.addDefault("inventory_add_1gold","&6Add 1 gold");
		language.fc.addDefault("inventory_add_10gold","&6Add 10 gold");
		language.fc.addDefault("inventory_add_100gold","&6Add 100 gold");
		language.fc.addDefault("inventory_yourself","&aYou");
		language.fc.addDefault("inventory_other_player","&aplayer");
			
		// Keys under Commands are spelled with a doubled dot. The getString calls below use the
		// same spelling, and both must change together.
		language.fc.addDefault("Commands..reload.reload_config", "&cYouve reloaded the config successful.");
		
		language.fc.addDefault("Commands..accept.player_currently_trading", "&cThis player is currently trading.");
		language.fc.addDefault("Commands..accept.more_nearby_to_player", "&cYou are too far away from this player. Get nearbier.");
		
		language.fc.addDefault("Commands..request.cannot_trade_with_yourself", "&cYou can not trade with yourself.");
		language.fc.addDefault("Commands..request.sent_request", "&aYouve sent player a trade request.");
		language.fc.addDefault("Commands..request.request_received", "&aplayer asks you to trade. Type /trade accept player to trade with him.");
		
		language.fc.addDefault("Commands..deny.successful_removed_player", "&aYouve successfully removed player from your requestion list.");

		language.fc.addDefault("Commands..ignore.ignored_player_successfully", "&aYou added this player to your ignore list.");
		language.fc.addDefault("Commands..ignore.ignored_player_already", "&cYou are already ignoring this player.");
		language.fc.addDefault("Commands..ignore.player_is_ignored", "&cThis player ignored you. You cannot send him requests, until he unblocks you.");
		language.fc.addDefault("Commands..ignore.removed_player_from_ignorelist", "&aYou removed this player from your ignore list. He can now send you requests.");
		language.fc.addDefault("Commands..ignore.cannot_ignore_yourself", "&cYou cannot ignore yourself.");

		language.fc.addDefault("Commands..ignoring.player_ignores_everyone", "&cYou can now trade with nobody. /trade ignoring to enable.");
		language.fc.addDefault("Commands..ignoring.player_ignores_nobody", "&aYou can now trade with everybody. /trade ignoring to disable");
		language.fc.addDefault("Commands..ignoring.player_ignores_everyone_msg_otherplayer", "&aThis player ignores everybody actually. Nobody can trade with him.");
		
		// copyDefaults makes the save below write every default key that is missing from the file,
		// instead of keeping the defaults only in memory.
		language.fc.options().copyDefaults(true);
		// Writes the language file with the missing defaults merged in.
		language.saveConfig();
		
		// Every key read from here on has an addDefault above, so a key absent from the file still
		// yields its default text. translateAlternateColorCodes turns '&' plus a colour character
		// into a section-sign code; for example, '&cYou already sent...' becomes red text.
		String g = language.fc.getString("already_sent_request");
		g = ChatColor.translateAlternateColorCodes('&', g);
		already_sent_request = g;
			
		g = language.fc.getString("inventory_name");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_name = g;
		
		g = language.fc.getString("inventory_barrierblock_name");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_barrierblock_name = g;
		
		g = language.fc.getString("inventory_canceltradeblock_name");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_canceltradeblock_name = g;
		
		g = language.fc.getString("inventory_holding_gold");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_holding_gold = g;
	
		g = language.fc.getString("inventory_holding_gold_other_player");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_holding_gold_other_player = g;
		
		g = language.fc.getString("inventory_add_1gold");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_add_1gold = g;
		
		g = language.fc.getString("inventory_add_10gold");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_add_10gold = g;

		g = language.fc.getString("inventory_add_100gold");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_add_100gold = g;
			
		g = language.fc.getString("inventory_yourself");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_yourself = g;
		
		g = language.fc.getString("inventory_other_player");
		g = ChatColor.translateAlternateColorCodes('&', g);
		inventory_other_player = g;
		
		g = language.fc.getString("wool_ready");
		g = ChatColor.translateAlternateColorCodes('&', g);
		wool_ready = g;
		
		g = language.fc.getString("wool_ready_other_player");
		g = ChatColor.translateAlternateColorCodes('&', g);
		wool_ready_other_player = g;
		
		g = language.fc.getString("wool_unready_other_player");
		g = ChatColor.translateAlternateColorCodes('&', g);
		wool_unready_other_player = g;
		
		g = language.fc.getString("wool_unready");
		g = ChatColor.translateAlternateColorCodes('&', g);
		wool_unready = g;
		
		g = language.fc.getString("not_enough_money");
		g = ChatColor.translateAlternateColorCodes('&', g);
		not_enough_money = g;
		
		g = language.fc.getString("no_request_available");
		g = ChatColor.translateAlternateColorCodes('&', g);
		no_request_available = g;
		
		g = language.fc.getString("player_not_online");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_not_online = g;
		
		g = language.fc.getString("Commands..reload.reload_config");
		g = ChatColor.translateAlternateColorCodes('&', g);
		reload_config = g;
		
		g = language.fc.getString("Commands..accept.player_currently_trading");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_currently_trading = g;
		
		g = language.fc.getString("Commands..accept.more_nearby_to_player");
		g = ChatColor.translateAlternateColorCodes('&', g);
		more_nearby_to_player = g;
		
		g = language.fc.getString("Commands..request.cannot_trade_with_yourself");
		g = ChatColor.translateAlternateColorCodes('&', g);
		cannot_trade_with_yourself = g;
		
		g = language.fc.getString("Commands..request.sent_request");
		g = ChatColor.translateAlternateColorCodes('&', g);		
		sent_request = g;
		
		g = language.fc.getString("Commands..request.request_received");
		g = ChatColor.translateAlternateColorCodes('&', g);
		request_received = g;
		
		g = language.fc.getString("Commands..deny.successful_removed_player");
		g = ChatColor.translateAlternateColorCodes('&', g);
		successful_removed_player = g;
		
		// The key no_permissions feeds the field no_perms, so a renamed key must also match its
		// addDefault above.
		g = language.fc.getString("no_permissions");
		g = ChatColor.translateAlternateColorCodes('&', g);
		no_perms = g;
		
		g = language.fc.getString("Commands..ignore.ignored_player_successfully");
		g = ChatColor.translateAlternateColorCodes('&', g);
		ignored_player_successfully = g;
		
		g = language.fc.getString("Commands..ignore.ignored_player_already");
		g = ChatColor.translateAlternateColorCodes('&', g);
		ignored_player_already = g;
		
		g = language.fc.getString("Commands..ignore.player_is_ignored");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_is_ignored = g;
		
		g = language.fc.getString("Commands..ignore.removed_player_from_ignorelist");
		g = ChatColor.translateAlternateColorCodes('&', g);
		removed_player_from_ignorelist = g;
		
		// The key trade_canceled feeds the field trade_was_cancelled.
		g = language.fc.getString("trade_canceled");
		g = ChatColor.translateAlternateColorCodes('&', g);
		trade_was_cancelled = g;
		
		g = language.fc.getString("trade_ended_successful");
		g = ChatColor.translateAlternateColorCodes('&', g);
		trade_ended_successful = g;
		
		g = language.fc.getString("Commands..ignore.cannot_ignore_yourself");
		g = ChatColor.translateAlternateColorCodes('&', g);
		cannot_ignore_yourself = g;
		
		// Gets the later default text ('money gold') unless the file already had its own text for
		// this key.
		g = language.fc.getString("received_money_through_trading");
		g = ChatColor.translateAlternateColorCodes('&', g);
		received_money_through_trading = g;			
		
		// Assigns player_currently_trading a second time, so the top-level key's text replaces the
		// Commands..accept text read earlier, and that earlier key is never shown.
		g = language.fc.getString("player_currently_trading");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_currently_trading = g;			
		
		g = language.fc.getString("trading_not_allowed_in_world");
		g = ChatColor.translateAlternateColorCodes('&', g);
		trading_not_allowed_in_world = g;
		
		g = language.fc.getString("Commands..ignoring.player_ignores_nobody");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_ignores_nobody = g;
		
		g = language.fc.getString("Commands..ignoring.player_ignores_everyone");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_ignores_everyone = g;
		
		g = language.fc.getString("Commands..ignoring.player_ignores_everyone_msg_otherplayer");
		g = ChatColor.translateAlternateColorCodes('&', g);
		player_ignores_everyone_msg_otherplayer = g;

		g = language.fc.getString("in_delay");
		g = ChatColor.translateAlternateColorCodes('&', g);
		in_delay = g;
	}
	
	 /**
	  * Asks Bukkit's services manager for the registered Vault Economy and stores its provider. It
	  * is public and static, so other code can call it again later.
	  */
	 public static boolean setupEconomy() {
	        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	        if (economyProvider != null) {
	            economyPlugin = economyProvider.getProvider();
	        }
	 
	        // Tests the field rather than the lookup, so a provider stored by an earlier call
	        // still gives true.
	        return (economyPlugin != null);
	    }
	 
	 /**
	  * Runs on shutdown or disable. Each online player who still has an entry in
	  * TradeListener.trades gets closeTradeWhenShutdown called on that Trade.
	  */
	 public void onDisable() {
	    	 for (final Player on : Bukkit.getServer().getOnlinePlayers()) {
	        		if (TradeListener.trades.containsKey(on)) {
	        			// Fetched only after containsKey has matched, so get is called here only
	        			// for a player who has an entry.
	        			final Trade trade = TradeListener.trades.get(on);
	        			trade.closeTradeWhenShutdown();
	        		}   			   		
	        	}
	     }
}
