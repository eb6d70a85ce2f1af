/*
 * Handles /trade for players. With no arguments it prints help; "accept" turns the pending request
 * stored under the caller's name into a trade; a player name stores a request for that player in
 * TradeListener.requests. The accepter becomes the left side and the requester the right side of
 * one shared window.
 */
package me.dalmevan.SafeTrading;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class tradeCmd implements CommandExecutor{
	private SafeTrading plugin;
	
	public tradeCmd(SafeTrading plugin){
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		if(sender instanceof Player){
			Player p = (Player) sender;
			
			if(args.length == 0){
				p.sendMessage("§6SafeTrading §cv." + plugin.getDescription().getVersion() + " §6by plugindev");
				p.sendMessage("§3/trade <player> - Requests a trade to a player");
				p.sendMessage("§3/trade accept - Accepts a request for an trade");
				return true;
			}
			if(args[0].equalsIgnoreCase("accept") && args.length == 1){
				if(!TradeListener.requests.containsKey(p.getName())){
					p.sendMessage("§cYou don´t have an active request.");
					return true;
				}else{
					// The requester is looked up by exact name. If that player is offline or
					// already trading, the request is dropped so a later accept does not retry it.
					String req = TradeListener.requests.get(p.getName());
					Player sreq1 = plugin.getServer().getPlayerExact(req);
					if(sreq1 == null){
						TradeListener.requests.remove(p.getName());
						p.sendMessage("§aThis player who requests a trade is not more online.");
						return true;
					}else{
						if(TradeListener.trades.containsKey(sreq1)){
							p.sendMessage("§cThis player who requested a trade is currently trading.");
							//Delete the request
							TradeListener.requests.remove(p.getName());
							return true;
						}else{
							Inventory inv = TradeListener.openTradeInventory(p, sreq1);
							
							// Both entries are added after the window opens, and each names the
							// other player as trader.
							TradeListener.trades.put(p, new Trade(p, sreq1, inv, "left"));
							TradeListener.trades.put(sreq1, new Trade(sreq1, p, inv, "right"));
							
							TradeListener.requests.remove(p.getName());
							return true;
						}
					}
				}
			
			}
			
	
			if(args.length == 1){
				// getPlayer also matches a name prefix, so a partial name can pick an online
				// player; the request is then keyed by that player's full name.
				if(plugin.getServer().getPlayer(args[0].toLowerCase()) == null){
					p.sendMessage("§cError! This player is not on the server!");
					return true;
				}
				String player = args[0].toLowerCase();
				if(plugin.getServer().getPlayer(player) == p){
					p.sendMessage("§cYou cannot trade with yourself!");
					return true;
				}
				//A player is online because he exists:
				Player strader = plugin.getServer().getPlayer(player);
				if(strader == null) {
					//player is offline
					p.sendMessage("§cError! This player is not on the server!");
					return true;
				}
				TradeListener.requests.put(strader.getName(), p.getName());
					p.sendMessage("§aYou´ve sent an trade request to " + strader.getName() + ".");
					strader.sendMessage("§a" + p.getName() + " is requesting you for an trade. Accept with /trade accept");
					return true;
				}
		}
	
		// Console senders and any other argument forms end here without a message.
		return true;
		
	}
}
