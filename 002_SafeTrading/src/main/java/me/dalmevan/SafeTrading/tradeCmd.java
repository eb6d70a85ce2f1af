/*
 * Turns /trade subcommands into changes to state shared with TradeListener. The requests map is
 * keyed by the lowercase name of the player being asked, and each value lists the lowercase names
 * of the players asking. The trades map is keyed by Player, and the ignore file keeps a flag or a
 * list under each lowercase name. A request made with /trade <player> is what later lets accept or
 * deny act. The subcommand checks are separate ifs, not an else-if chain, so each call passes
 * through every block and acts in each whose words match.
 */
package me.dalmevan.SafeTrading;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /trade and its accept, deny, reload, ignore, unignore and ignoring subcommands for
 * players only; other senders get no reply. Every text comes from the language file.
 */
public class tradeCmd implements CommandExecutor {

	/**
	 * Used for the version shown in the help text, for reloading the config and for finding
	 * players by name.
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
				p.sendMessage("§3/trade ignore <player> - Ignores the requests of a player");
				p.sendMessage("§3/trade unignore <player> - Removes a player from your ignore list");
				p.sendMessage("§3/trade ignoring - Ignores the requests of everybody, or of nobody again");
				p.sendMessage("");
				p.sendMessage("§cAdmin:");
				p.sendMessage("§3/trade reload - Reloads the config");
				return true;
			}
			// The checks here are not chained, so a one-word command such as reload also reaches
			// the request check at the end, which acts only if an online player has exactly that
			// name.
			if (args[0].equalsIgnoreCase("reload")) {
				// With extra arguments, neither the reload nor the no-permission reply is given.
				if (args.length == 1 && p.hasPermission("SafeTrading.reload")) {
					plugin.c.reloadConfig();
					p.sendMessage(SafeTrading.reload_config);
				} else if (args.length == 1) {
					p.sendMessage(SafeTrading.no_perms);
				}
			}
			
			if (args[0].equalsIgnoreCase("ignoring") && args.length == 1) {
				// Ignoring everybody is kept as true or false under the player's lowercase name.
				boolean ignoring = !TradeListener.playerIgnoresEverybody(p);
				SafeTrading.ignorecfg.fc.set(p.getName().toLowerCase(), ignoring);
				SafeTrading.ignorecfg.saveConfig();
				// A player whose flag was true gets false here and is sent the ignores-nobody
				// text; an unset flag turns into true.
				p.sendMessage(ignoring ? SafeTrading.player_ignores_everyone : SafeTrading.player_ignores_nobody);
			}
			
			if ((args[0].equalsIgnoreCase("ignore") || args[0].equalsIgnoreCase("unignore")) && args.length == 2) {
				// The ignore list is kept under the ignoring player's lowercase name and holds
				// lowercase names.
				List<String> ignored = SafeTrading.ignorecfg.fc.getStringList(p.getName().toLowerCase());
				if (args[0].equalsIgnoreCase("unignore")) {
					// The removal message is sent whether or not the name was on the list.
					ignored.remove(args[1].toLowerCase());
					p.sendMessage(SafeTrading.removed_player_from_ignorelist);
				} else if (args[1].equalsIgnoreCase(p.getName())) {
					p.sendMessage(SafeTrading.cannot_ignore_yourself);
					return true;
				} else if (ignored.contains(args[1].toLowerCase())) {
					p.sendMessage(SafeTrading.ignored_player_already);
					return true;
				} else {
					ignored.add(args[1].toLowerCase());
					p.sendMessage(SafeTrading.ignored_player_successfully);
				}
				// getStringList builds a new list on each call, so the edited list must be set
				// back before saving, or the change is lost.
				SafeTrading.ignorecfg.fc.set(p.getName().toLowerCase(), ignored);
				SafeTrading.ignorecfg.saveConfig();
			}
			
			if ( args[0].equalsIgnoreCase("deny") )
			{
				if ( args.length == 2 )
				{
					if ( p.hasPermission("SafeTrading.deny") ) {
						// A deny succeeds only if the named player is in the list kept under the
						// denier's own lowercase name.
						if ( TradeListener.requests.containsKey ( p.getName().toLowerCase() ) && TradeListener.requests.get ( p.getName().toLowerCase() ).contains ( args[1].toLowerCase() ) )
						{
							List<String> requests = TradeListener.requests.get ( p.getName().toLowerCase() ) ;

							requests.remove ( args[1].toLowerCase() );

							TradeListener.requests.put ( p.getName().toLowerCase() , requests );

							// The word player in the language text is replaced by the lowercase
							// name, so removed player becomes removed steve.
							p.sendMessage(SafeTrading.successful_removed_player.replaceAll("player", args[1].toLowerCase()));
						} else {
							p.sendMessage ( SafeTrading.no_request_available );
						}
					} else {
						p.sendMessage ( SafeTrading.no_perms ) ;
					}
				}
			}
			
			if ( args[0].equalsIgnoreCase("accept") )
			{
				if ( args.length == 2 )
				{
					if ( p.hasPermission("SafeTrading.accept") )
					{
						// Only the accepting player's world is checked against the blacklist.
						if ( SafeTrading.c.fc.getBoolean("EnableBlacklistingWorlds") && TradeListener.isNotTradingWorld ( p.getWorld().getName() ) )
						{
							p.sendMessage ( SafeTrading.trading_not_allowed_in_world ) ;
							
							return true ;
						}
						
						if ( TradeListener.requests.containsKey ( p.getName().toLowerCase() )  && TradeListener.requests.get ( p.getName().toLowerCase() ).contains ( args[1].toLowerCase() ) )
						{
							Player sreq1 = plugin.getServer().getPlayerExact ( args[1].toLowerCase() ) ;
							
							// If the requester is offline, every pending request to the accepting
							// player is dropped, not just this one.
							if ( sreq1 == null )
							{
								TradeListener.requests.remove ( p.getName().toLowerCase() );
								
								p.sendMessage(SafeTrading.player_not_online) ;
								
								return true ;
							}
														
							// If the requester is already trading, all requests to the accepting
							// player are cleared as well.
							if ( TradeListener.trades.containsKey ( sreq1 ) )
							{
								p.sendMessage ( SafeTrading.player_currently_trading ) ;
								
								TradeListener.requests.remove ( p.getName().toLowerCase() );
								
								return true ;
							}
							
							if ( SafeTrading.c.fc.getBoolean("RangeCancelerEnabled") )
							{
								Location l1 = p.getLocation() ;
								Location l2 = sreq1.getLocation() ;
								
								// Bukkit's Location.distance throws when the two locations are in
								// different worlds, so a requester in another world is out of range.
								if ( l1.getWorld() != l2.getWorld() || l1.distance ( l2 ) > SafeTrading.c.fc.getInt("CancelRange") )
									{
										// The request is kept, so the player can accept again
										// after moving closer. With CancelRange 10, a distance of
										// 12.5 is refused and one of 10 is allowed.
										p.sendMessage(SafeTrading.more_nearby_to_player) ;
										
										return true ;
									}
							}
							

							// Each side gets its own Trade entry and window, with the partner in
							// the second position, so lookups by either player find their trade.
							// The accepting player's window opens first.
							TradeListener.trades.put ( p , new Trade(p, sreq1 , TradeListener.openTradeInventory ( p , sreq1 ) , "left") );
							TradeListener.trades.put ( sreq1 , new Trade (sreq1, p , TradeListener.openTradeInventory ( sreq1 , p ) , "left") );
							
							
							
							// Once the trade has started, every pending request to the accepting
							// player is cleared.
							TradeListener.requests.remove ( p.getName().toLowerCase() ) ;
						} else {
							p.sendMessage(SafeTrading.no_request_available) ;
						}
					} else {
						p.sendMessage(SafeTrading.no_perms) ;
					}
				}
			}
			
			// A single word that matches no online player's exact name gets no reply here.
			if ( args.length == 1 &&  plugin.getServer().getPlayerExact(args[0]) != null) {
				if ( p.hasPermission("SafeTrading.request") ) {

						String player = args[0].toLowerCase();
						List<String> requester = new ArrayList<String>() ;

						if ( TradeListener.requests.containsKey ( player ) )
						{
							requester = TradeListener.requests.get ( player ) ;
						}

						// The duplicate check comes before the self check, so a repeated request
						// gets the already-sent reply.
						if ( !requester.contains ( p.getName().toLowerCase() ) )
						{
							if ( player.equalsIgnoreCase ( p.getName() ) )
							{
								p.sendMessage ( SafeTrading.cannot_trade_with_yourself ) ;

								return true ;
							}
							Player strader = plugin.getServer().getPlayerExact ( player ) ;

							if ( strader != null ) {
								// A request is refused in a blacklisted world, to or from a player
								// who ignores everybody, to a player who ignores the sender, and
								// within the sender's delay.
								if ( SafeTrading.c.fc.getBoolean("EnableBlacklistingWorlds") && TradeListener.isNotTradingWorld ( p.getWorld().getName() ) ) {
									p.sendMessage ( SafeTrading.trading_not_allowed_in_world ) ;
									return true ;
								}
								if ( TradeListener.playerIgnoresEverybody ( strader ) ) {
									p.sendMessage ( SafeTrading.player_ignores_everyone_msg_otherplayer ) ;
									return true ;
								}
								if ( TradeListener.playerIgnoresEverybody ( p ) ) {
									p.sendMessage ( SafeTrading.player_ignores_everyone ) ;
									return true ;
								}
								if ( TradeListener.playerIsBlockedByPlayer ( strader.getName() , p.getName() ) ) {
									p.sendMessage ( SafeTrading.player_is_ignored ) ;
									return true ;
								}
								if ( SafeTrading.c.fc.getBoolean("EnableRequestTimer") ) {
									// The timer starts only after every refusal above has passed,
									// and before the request is stored.
									if ( TradeListener.hasDelay ( p.getUniqueId() ) ) {
										p.sendMessage ( SafeTrading.in_delay ) ;
										return true ;
									}
									TradeListener.addTimer ( p.getUniqueId() ) ;
								}
								// Request lists are keyed by the lowercase name of the requested player
								if ( !TradeListener.requests.containsKey ( strader.getName().toLowerCase() ) ) {
									List<String> requesterr = new ArrayList<String>() ;

									requesterr.add ( p.getName().toLowerCase() ) ;

									TradeListener.requests.put ( strader.getName().toLowerCase() , requesterr ) ;

									// Both messages show the names with their original case, while
									// deny shows the lowercase name.
									p.sendMessage(SafeTrading.sent_request.replaceAll("player", strader.getName()) ) ;

									strader.sendMessage(SafeTrading.request_received.replaceAll("player", p.getName()) ) ;
								} else {
									// Adding to the existing list keeps earlier requesters pending
									// alongside the new one.
									List<String> requesterr = TradeListener.requests.get ( strader.getName().toLowerCase() ) ;

									requesterr.add ( p.getName().toLowerCase() ) ;

									TradeListener.requests.put ( strader.getName().toLowerCase() , requesterr ) ;

									p.sendMessage(SafeTrading.sent_request.replaceAll("player", strader.getName()) ) ;

									strader.sendMessage(SafeTrading.request_received.replaceAll("player", p.getName()) ) ;
								}
							} else {
								p.sendMessage(SafeTrading.player_not_online);
							}
						} else {
							p.sendMessage ( SafeTrading.already_sent_request ) ;
						}
					} else
					{
						p.sendMessage(SafeTrading.no_perms) ;
				}
			} 
		}
		// Returning true in every case means Bukkit never shows the command's usage text.
		return true;
	}

}
