package me.dalmevan.SafeTrading;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One side of a trade. Both players hold separate Trade objects that share one Inventory, which is
 * how the closing code finds the partner.
 */
@SuppressWarnings("deprecation")
public class Trade {
	
	public Player player;
	public Player trader;
	public Inventory tradeinventory;
	public String side;
	
	public Trade(Player player, Player trader, Inventory tradeinventory, String side){
		this.player = player;
		this.trader = trader;
		this.tradeinventory = tradeinventory;
		this.side = side;
	}
	
	public Player getPlayer(){
		return this.player;
	}
	public Player getTrader(){
		return this.trader;
	}
	public Inventory getTradeInventory(){
		return this.tradeinventory;
	}
	public String getSide(){
		return this.side;
	}
	
	
	/**
	 * Cancels the trade: each player gets back what is in their own box. An item that finds no
	 * empty slot is dropped at that player's location.
	 */
	public void closeTrade(){
		
		Player trad = null;
		
		for(Player on : Bukkit.getServer().getOnlinePlayers()){
			// The partner is the other online player whose trade shares this inventory object; ==
			// compares identity, not contents.
			if(TradeListener.trades.containsKey(on)){
				//Player is in trade with another Player
				//Now check if the found online player 'on' is not this trade's player
				if(!on.getName().equalsIgnoreCase(player.getName())){

					//check if the other matches:
					if(TradeListener.trades.get(on).getTradeInventory() == TradeListener.trades.get(player).getTradeInventory()){
						trad = on;
						
					

						
					for(ItemStack is : TradeListener.getItemsInTradeBox(trad)){
						if(is == null) continue;
						if(trad.getInventory().firstEmpty() == -1){
							//IS A FULL INVENTORY
							trad.getLocation().getWorld().dropItem(trad.getLocation(), is);
							continue;
						}
						trad.getInventory().addItem(is);
					}
					
					for(ItemStack is : TradeListener.getItemsInTradeBox(player)){
						if(is == null) continue;
						if(player.getInventory().firstEmpty() == -1){
							//IS A FULL INVENTORY
							player.getLocation().getWorld().dropItem(player.getLocation(), is);
							continue;
						}else{
							player.getInventory().addItem(is);
							
						}
						
					}
					
					// Both entries are removed before closeInventory, which fires
					// InventoryCloseEvent; the close handler then finds no trade and does not call
					// back in here.
					TradeListener.trades.remove(trad);
					TradeListener.trades.remove(player);
					
					trad.closeInventory();
					player.closeInventory();
					trad.updateInventory();
					player.updateInventory();
					
					player.sendMessage("§cYou´ve canceled the trade.");
					trad.sendMessage("§c" + player.getName() + " canceled the trade.");
					return;
				}
				
			}
		}
		
	}
		
	}
	
	/**
	 * Completes the trade: the partner's box goes to this player and this player's box to the
	 * partner. The same full-inventory rule as in closeTrade applies.
	 */
	public void closeTradeWhenFinished(){
		Player trad = null;
		
		for(Player on : Bukkit.getServer().getOnlinePlayers()){
			if(TradeListener.trades.containsKey(on)){
				//Player is in trade with another Player
				//Now check if the found online player 'on' is not this trade's player
				if(!on.getName().equalsIgnoreCase(player.getName())){

					//check if the other matches:
					if(TradeListener.trades.get(on).getTradeInventory() == TradeListener.trades.get(player).getTradeInventory()){
						trad = on;
						
					for(ItemStack is : TradeListener.getItemsInTradeBox(trad)){
						if(is == null) continue;
						if(player.getInventory().firstEmpty() == -1){
							//IS A FULL INVENTORY
							player.getLocation().getWorld().dropItem(player.getLocation(), is);
							continue;
						}
						player.getInventory().addItem(is);
					}
					
					for(ItemStack is : TradeListener.getItemsInTradeBox(player)){
						if(is == null) continue;
						if(trad.getInventory().firstEmpty() == -1){
							//IS A FULL INVENTORY
							trad.getLocation().getWorld().dropItem(trad.getLocation(), is);
							continue;
						}else{
							trad.getInventory().addItem(is);
							
						}
						
					}
					
					TradeListener.trades.remove(trad);
					TradeListener.trades.remove(player);
					
					trad.closeInventory();
					player.closeInventory();
					trad.updateInventory();
					player.updateInventory();
					

					
					player.sendMessage("§aThe trade successfully ended.");
					trad.sendMessage("§aThe trade successfully ended.");
					return;
				}
				
			}
		}
		
	}
		
		
	}
	
	
	
	
	/**
	 * Same as closeTrade, but without messages; called from onDisable while the players are still
	 * online.
	 */
	public void closeTradeWhenShutdown(){
		
		Player trad = null;
		
		for(Player on : Bukkit.getServer().getOnlinePlayers()){
			if(TradeListener.trades.containsKey(on)){
				//Player is in trade with another Player
				//Now check if the found online player 'on' is not this trade's player
				if(!on.getName().equalsIgnoreCase(player.getName())){

					//check if the other matches:
					if(TradeListener.trades.get(on).getTradeInventory() == TradeListener.trades.get(player).getTradeInventory()){
						trad = on;
						
					

						
					for(ItemStack is : TradeListener.getItemsInTradeBox(trad)){
						if(is == null) continue;
						if(trad.getInventory().firstEmpty() == -1){
							//IS A FULL INVENTORY
							trad.getLocation().getWorld().dropItem(trad.getLocation(), is);
							continue;
						}
						trad.getInventory().addItem(is);
					}
					
					for(ItemStack is : TradeListener.getItemsInTradeBox(player)){
						if(is == null) continue;
						if(player.getInventory().firstEmpty() == -1){
							//IS A FULL INVENTORY
							player.getLocation().getWorld().dropItem(player.getLocation(), is);
							continue;
						}else{
							player.getInventory().addItem(is);
							
						}
						
					}
					
					TradeListener.trades.remove(trad);
					TradeListener.trades.remove(player);
					
					trad.closeInventory();
					player.closeInventory();
					trad.updateInventory();
					player.updateInventory();
					

					
					return;
				}
				
			}
		}
		}
		
	}
	
	

}
