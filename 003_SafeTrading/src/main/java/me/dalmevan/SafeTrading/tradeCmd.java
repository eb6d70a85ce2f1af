/*
 * Handles the /trade command for players: with no arguments it prints usage, and otherwise the
 * subcommands reload, deny and accept, or a single player name, act on the static maps in
 * TradeListener. A request stores the sender's lowercase name in the list kept under the target's
 * lowercase name in TradeListener.requests. Deny removes one name from that list, while accept
 * checks the list, opens a trade inventory for both players and records a Trade for each in
 * TradeListener.trades. The branches are separate if statements rather than an else chain, so each
 * one is tested in turn against the same arguments.
 */
package me.dalmevan.SafeTrading;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class tradeCmd implements CommandExecutor {

	/**
	 * Supplies the plugin description for the version line and the config holder that reload uses.
	 */
	private SafeTrading plugin;
	
	public tradeCmd (SafeTrading plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (sender instanceof Player){
			Player p = (Player) sender;
			
			if (args.length == 0) {
				p.sendMessage("§6SafeTrading §cv."+plugin.getDescription().getVersion()+" §6by tradedev");
				p.sendMessage("§3/trade <player> - Requests a trade to a player");
				p.sendMessage("§3/trade accept <player> - Accepts a request for an trade");
				p.sendMessage("§3/trade deny <player> - Denies a request for an trade");
				p.sendMessage("");
				p.sendMessage("§cAdmin:");
				p.sendMessage("§3/trade reload - Reloads the config");
				return true;
			}
			if (args[0].equalsIgnoreCase("reload")) {
				// Reload needs exactly one argument and the permission; otherwise it sends
				// nothing.
				if (args.length == 1 && p.hasPermission("SafeTrading.reload")) {
					plugin.c.reloadConfig();
					p.sendMessage("§aYou´ve reloaded the config.");
				}
			}
			
			if ( args[0].equalsIgnoreCase("deny") )
			{
				if ( args.length == 2 )
				{
					if ( p.hasPermission("SafeTrading.deny") ) {
						// Both names are lowercased because the lists store lowercase names; a
						// missing key or an absent name leads to the error message.
						if ( TradeListener.requests.containsKey ( p.getName().toLowerCase() ) && TradeListener.requests.get ( p.getName().toLowerCase() ).contains ( args[1].toLowerCase() ) )
						{
							List<String> requests = TradeListener.requests.get ( p.getName().toLowerCase() ) ;

							requests.remove ( args[1].toLowerCase() );

							TradeListener.requests.put ( p.getName().toLowerCase() , requests );

							p.sendMessage("§aYou successfully removed " + args[1].toLowerCase() + " from your requestion-list.");
						} else {
							p.sendMessage ( "§cThis request cannot be denied, because this player didn´t request a trade." );
						}
					} else {
						p.sendMessage ( "§cNo Permission to deny a request." ) ;
					}
				}
			}
			
			if ( args[0].equalsIgnoreCase("accept") )
			{
				if ( args.length == 2 )
				{
					if ( p.hasPermission("SafeTrading.accept") )
					{
						if ( TradeListener.requests.containsKey ( p.getName().toLowerCase() )  && TradeListener.requests.get ( p.getName().toLowerCase() ).contains ( args[1].toLowerCase() ) )
						{
							Player sreq1 = plugin.getServer().getPlayerExact ( args[1].toLowerCase() ) ;
							
							if ( sreq1 == null )
							{
								// A requester who went offline drops the accepting player's whole
								// request list, not just that one name.
								TradeListener.requests.remove ( p.getName().toLowerCase() );
								
								p.sendMessage("§aThis player who requests a trade is not more online.") ;
								
								return true ;
							}
														
							// The trades map is keyed by Player, so a requester who already has an
							// entry counts as busy, and the whole list is dropped here as well.
							if ( TradeListener.trades.containsKey ( sreq1 ) )
							{
								p.sendMessage ( "§cThis player who requested a trade is currently trading." ) ;
								
								TradeListener.requests.remove ( p.getName().toLowerCase() );
								
								return true ;
							}
							
							// The range check only runs when the config enables it, with
							// CancelRange read as a whole number of blocks.
							if ( SafeTrading.c.fc.getBoolean("RangeCancelerEnabled") )
							{
								Location l1 = p.getLocation() ;
								Location l2 = sreq1.getLocation() ;
								
								// Bukkit's Location.distance throws when the two locations are in
								// different worlds, so a requester in another world is out of range.
								if ( l1.getWorld() != l2.getWorld() )
								{
									p.sendMessage("§cPlease get closer to the player who requested a trade.") ;
									
									return true ;
								}
								// The message casts to int, so 12.7 blocks shows as 12.
								if ( l1.distance ( l2 ) > SafeTrading.c.fc.getInt("CancelRange") )
									{
										p.sendMessage("§cPlease get closer to the player who requested a trade. (" + (int)l1.distance(l2) + " blocks != "+SafeTrading.c.fc.getInt("CancelRange")+" blocks)") ;
										
										return true ;
									}
							}
							

							// Each side gets its own Trade, with itself first, the partner second
							// and the inventory opened for it, and both start with the string
							// "left".
							TradeListener.trades.put ( p , new Trade(p, sreq1 , TradeListener.openTradeInventory ( p , sreq1 ) , "left") );
							TradeListener.trades.put ( sreq1 , new Trade (sreq1, p , TradeListener.openTradeInventory ( sreq1 , p ) , "left") );
							
							
							
							// Once a trade starts, every other pending request to the accepting
							// player is discarded too.
							TradeListener.requests.remove ( p.getName().toLowerCase() ) ;
						} else {
							p.sendMessage("§cYou don´t have an active request or this player didn´t request a trade.") ;
						}
					} else {
						p.sendMessage("§cNo Permissions to accept a trade.") ;
					}
				}
			}
			
			// A single argument naming an online player is treated as a request, for example
			// "/trade Alex" sent by Sam stores "sam" in the list under "alex".
			if ( args.length == 1 &&  plugin.getServer().getPlayerExact(args[0]) != null) {
				if ( p.hasPermission("SafeTrading.request") ) {

						String player = args[0].toLowerCase();
						List<String> requester = new ArrayList<String>() ;

						// With no list yet, an empty local one stands in so the duplicate check
						// below still works.
						if ( TradeListener.requests.containsKey ( player ) )
						{
							requester = TradeListener.requests.get ( player ) ;
						}

						if ( !requester.contains ( p.getName().toLowerCase() ) )
						{
							// The self check runs only after the duplicate check, so a repeated
							// request to oneself gets the duplicate message instead.
							if ( player.equalsIgnoreCase ( p.getName() ) )
							{
								p.sendMessage ( "§cYou cannot trade with yourself!" ) ;

								return true ;
							}
							Player strader = plugin.getServer().getPlayerExact ( player ) ;

							if ( strader != null ) {
								// Request lists are keyed by the lowercase name of the requested player
								if ( !TradeListener.requests.containsKey ( strader.getName().toLowerCase() ) ) {
									List<String> requesterr = new ArrayList<String>() ;

									requesterr.add ( p.getName().toLowerCase() ) ;

									TradeListener.requests.put ( strader.getName().toLowerCase() , requesterr ) ;

									p.sendMessage("§aYou´ve sent an trade request to " + strader.getName() + "." ) ;

									strader.sendMessage("§a"+p.getName()+ " is "+"requesting you for an trade. Accept with /trade accept " + p.getName() ) ;
								} else {
									// Appending keeps earlier requesters, so several players can
									// wait on the same target at once.
									List<String> requesterr = TradeListener.requests.get ( strader.getName().toLowerCase() ) ;

									requesterr.add ( p.getName().toLowerCase() ) ;

									TradeListener.requests.put ( strader.getName().toLowerCase() , requesterr ) ;

									p.sendMessage("§aYou´ve sent an trade request to " + strader.getName() + "." ) ;

									strader.sendMessage("§a"+p.getName()+ " is "+"requesting you for an trade. Accept with /trade accept " + p.getName() ) ;
								}
							} else {
								p.sendMessage("§cError! This player is not on the server!");
							}
						} else {
							p.sendMessage ( "§cYou´ve already sent this player an request." ) ;
						}
					} else
					{
						p.sendMessage("§cNo Permission to request a trade.") ;
				}
			} 
		}
		// Returning true even for console senders or unmatched arguments means Bukkit never prints
		// the command's usage text.
		return true;
	}

}
