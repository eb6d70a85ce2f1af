/*
 * Runs one shared trade window for two players. The command side opens a 45-slot window through
 * openTradeInventory and stores a Trade per player in trades. The click handler moves items
 * between a player's inventory and their own three-by-three box, toggles the ready wool and
 * handles the cancel block. When both wools at slots 13 and 31 are green, the Trade hands each box
 * to the other partner. Closing the window, dying, taking damage or quitting cancels the trade and
 * returns each box to its owner.
 */
package me.dalmevan.SafeTrading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TradeListener implements Listener{
	
	/**
	 * Holds two entries per active trade, one per partner, and their Trade objects share the same
	 * Inventory; Trade finds a partner by comparing those inventory references.
	 */
	public static HashMap<Player, Trade> trades = new HashMap<Player, Trade>();
	/**
	 * Maps a requested player's name to the requester's name, so each player has at most one
	 * pending request and a newer one replaces it.
	 */
	public static HashMap<String, String> requests = new HashMap<String, String>();
	/**
	 * Maps both partners' names to the window opened for them; it is written in
	 * openTradeInventory.
	 */
	public static HashMap<String, Inventory> openedInventory = new HashMap<String, Inventory>();
	/**
	 * Slot numbers of the left and right boxes, filled once by the plugin's onEnable.
	 */
	public static List<Integer> leftslots = new ArrayList<Integer>();
	public static List<Integer> rightslots = new ArrayList<Integer>();
	
	
	/**
	 * closeTrade removes both trade entries before closing the windows, so the close events it
	 * triggers find no trade here and do not run twice.
	 */
	@EventHandler
	public void onInventoryCloseEvent(InventoryCloseEvent e){
		Player p = (Player) e.getPlayer();
		
		if(trades.containsKey(p)){
			Trade trade = trades.get(p);
			
			trade.closeTrade();
		}
		
	}
	

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e){
		Player p = e.getEntity();
		
		if(trades.containsKey(p)){
			Trade trade = trades.get(p);
			
			trade.closeTrade();
			
		}
	}
	
	@EventHandler
	public void onPlayerDamage(EntityDamageEvent e){
		if(!(e.getEntity() instanceof Player)) return;
		Player p = (Player) e.getEntity();
		
		if(trades.containsKey(p)){
			Trade trade = trades.get(p);
			
			trade.closeTrade();
		}
	}
	
	/**
	 * Dropping items is blocked for as long as a player is trading, and the inventory is resent so
	 * the client shows the item back.
	 */
	@EventHandler
	public void onDrop(PlayerDropItemEvent e){
		Player p = e.getPlayer();
		
		if(isInInventory(p)){
			e.setCancelled(true);
			p.updateInventory();
		}
		
	}
	
	@EventHandler
	public void onLeave(PlayerQuitEvent e){
		Player p = e.getPlayer();
		
		if(trades.containsKey(p)){
			Trade trade = trades.get(p);
			
			trade.closeTrade();
		}
		
	}
	

	
	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		
		// Any click in a window with this title by someone who has no trade is cancelled.
		if(e.getInventory().getName().equals("§6Trading Inventory")){
			if(!isInInventory(p)){
				e.setCancelled(true);
				return;
			}
		}
		
		
		if(isInInventory(p)){

			// Clicks outside the window or on a null item end here without being cancelled.
			if(e.getSlotType() == InventoryType.SlotType.OUTSIDE || e.getCurrentItem() == null) return;
			
			// A click on an empty slot of the window is cancelled too, so nothing is put in by hand.
			if(e.getClickedInventory().equals(e.getInventory())) e.setCancelled(true);
		if(e.getCurrentItem().getType() != Material.AIR){
		Trade trade = trades.get(p);
		String p1 = trade.getTrader().getName();
		String p2 = p.getName();
		

		e.setCancelled(true);
		
		// A click on an item in the player's own inventory moves the whole stack into a free slot
		// of that player's box. A result of 0 means the box is full, and the click stays cancelled
		// with nothing moved.
		if(e.getClickedInventory().equals(p.getInventory())){
			if(trade.getSide().equals("left")){
				int c = getFitItemSlotLeft(e.getInventory());
				if(c == 0) return;
				ItemStack item = e.getCurrentItem();
				ItemStack air = new ItemStack(Material.AIR);
				item.setAmount(item.getAmount());
				p.getInventory().setItem(e.getSlot(), air);
				e.getInventory().setItem(c, item);
				p.updateInventory();
			}
			
			if(trade.getSide().equals("right")){
				int c = getFitItemSlotRight(e.getInventory());
				if(c == 0) return;

				ItemStack item = e.getCurrentItem();
				ItemStack air = new ItemStack(Material.AIR);
				item.setAmount(item.getAmount());
				p.getInventory().setItem(e.getSlot(), air);
				e.getInventory().setItem(c, item);
				p.updateInventory();
			}
			 
			// A click that moved an item is done.
			return;
		}
		
		if(e.getSlotType() == InventoryType.SlotType.QUICKBAR){
			return;
		}else{
			if(e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName()){
				if((e.getCurrentItem() != null) && ((p == trade.getTrader()) && (e.getCurrentItem().getItemMeta().getDisplayName().contains(p1)) && (e.getCurrentItem().getType() == Material.WOOL))){
			

					if(e.getCurrentItem().getDurability() == 14){
						e.getCurrentItem().setDurability((short) 5);
						ItemMeta im = e.getCurrentItem().getItemMeta();
						im.setDisplayName("§a" + trade.getTrader().getName() + " is Ready");
						e.getCurrentItem().setItemMeta(im);
						
						if((e.getInventory().getItem(13).getDurability()) == 5 && (e.getInventory().getItem(31).getDurability() == 5)){
							//Both players are ready!
							
							
							trade.closeTradeWhenFinished();
							
						}
						
					}else{
						
						e.getCurrentItem().setDurability((short) 14);
						ItemMeta im = e.getCurrentItem().getItemMeta();
						im.setDisplayName("§c" + trade.getTrader().getName() + " is Unready");
						e.getCurrentItem().setItemMeta(im);

				}
					
					return;
				}
				
				// A player can toggle only the wool named with their own name (after the colour code).
				// Durability 14 is red and unready; 5 is green and ready.
				if((e.getCurrentItem() != null) && ((p == trade.getPlayer()) && (e.getCurrentItem().getItemMeta().getDisplayName().startsWith(p2 + " is ", 2)) && (e.getCurrentItem().getType() == Material.WOOL))){
					
					
					// Turning a wool green checks both wools at 13 and 31, and
					// closeTradeWhenFinished runs only when both are 5. Clicking a green wool
					// turns it red again.
					if(e.getCurrentItem().getDurability() == 14){
						e.getCurrentItem().setDurability((short) 5);
						ItemMeta im = e.getCurrentItem().getItemMeta();
						im.setDisplayName("§a" + p.getName() + " is Ready");
						e.getCurrentItem().setItemMeta(im);
						
						if((e.getInventory().getItem(13).getDurability()) == 5 && (e.getInventory().getItem(31).getDurability() == 5)){
							//Both players are ready!
							
							trade.closeTradeWhenFinished();
							
							
						}
						
					}else{
						
						e.getCurrentItem().setDurability((short) 14);
						ItemMeta im = e.getCurrentItem().getItemMeta();
						im.setDisplayName("§c" + p.getName() + " is Unready");
						e.getCurrentItem().setItemMeta(im);

				}
					
					return;
				}

				// A redstone block named Cancel Trade, with case ignored, cancels the trade and
				// returns both boxes.
				if(e.getCurrentItem().hasItemMeta()){
					if((e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§cCancel Trade")) && (e.getCurrentItem().getType() == Material.REDSTONE_BLOCK)){
						
						trade.closeTrade();
						return;
					}
				}
					
				


			}
		}

		
			}
			
		// Reached by clicks in the window that no branch above consumed, such as an item inside a
		// box. A player may take items only from their own box, and the whole stack goes back to
		// their inventory.
		if(e.getClickedInventory().equals(e.getInventory()) && isAllowedToClickOnThisField(p, e.getSlot())){
			ItemStack i = e.getCurrentItem();
			ItemStack air = new ItemStack(Material.AIR);
			
			i.setAmount(e.getCurrentItem().getAmount());
			e.getInventory().setItem(e.getSlot(), air);
			p.getInventory().addItem(i);
			p.updateInventory();
			
			// Taking an item back makes the partner unready again.
			if(i.getType() != Material.AIR){
				Trade t = trades.get(p);
				// Slot 13 holds the left partner's wool and 31 the right partner's, so a left-side
				// player resets 31.
				ItemStack wool = e.getInventory().getItem(t.getSide().equals("left") ? 31 : 13);
				wool.setDurability((short) 14);
				ItemMeta im = wool.getItemMeta();
				im.setDisplayName("§c" + t.getTrader().getName() + " is Unready");
				wool.setItemMeta(im);
			}
		}
			
		}
	}

	
	/**
	 * Returns true only when slot is in the box list for the player's side, and the player must
	 * have a trades entry. Example: a right-side player clicking slot 24 gets true, and slot 10
	 * gets false.
	 */
	public static boolean isAllowedToClickOnThisField(Player trader, int slot){
		Trade trade = trades.get(trader);
		
		if((trade.getSide()).equals("left")){
			if(leftslots.contains(slot)) return true;
		}
		
		if((trade.getSide()).equals("right")){
			if(rightslots.contains(slot)) return true;
		}
		
		return false;
	}
	
	
	
	
	
	
	
	// Gets the last free inventory slot of the left side, 0 if none is free:
	public int getFitItemSlotLeft(Inventory inv){
		
		
		
		// Slot 0 is never a box slot, so it serves as the "none free" answer. The loop keeps
		// overwriting the result, so the last empty slot in list order wins: with 27, 28 and 29
		// empty, slot 29 is returned.
		int freeslot = 0;
		
		for(int check : leftslots){
			if(inv.getItem(check) == null){
				freeslot = check;
			}
		}
		
		return freeslot;
	}
	
	
	// Gets the last free inventory slot of the right side, 0 if none is free:
	public int getFitItemSlotRight(Inventory inv){
		
		
		
		// Same scheme over the right list; with only 15 and 24 empty, 24 is returned.
		int freeslot = 0;
		
		for(int check : rightslots){
			if(inv.getItem(check) == null){
				freeslot = check;
			}
		}
		
		return freeslot;
	}
	

	

	
	public static boolean isInInventory(Player p){
		if(trades.containsKey(p)) return true;
		return false;
	}
	
	/**
	 * Returns one entry per box slot in list order, with null for empty slots, which the Trade
	 * methods skip. Any side other than "left" reads the right box, and p must have a trades
	 * entry.
	 */
	public static List<ItemStack> getItemsInTradeBox(Player p){
		List<ItemStack> items = new ArrayList<ItemStack>();
		
		Trade t = trades.get(p);
		
		if(t.getSide().equals("left")){
			for(int check : leftslots){
				items.add(t.getTradeInventory().getItem(check));
			}
			return items;
		}else{
			for(int check : rightslots){
				items.add(t.getTradeInventory().getItem(check));
			}
		}
		return items;
	}
	
	

	
	@SuppressWarnings("deprecation")
	public static Inventory openTradeInventory(Player a, Player b){
		// One window of 5 rows by 9 holds both boxes, and barriers and signs fill the rest. The
		// cancel block sits at 4, and the wool at 13 belongs to a and the wool at 31 to b; both
		// wools start red.
		Inventory inv = Bukkit.createInventory(null, 45, "§6Trading Inventory");
		
		
		ItemStack rblock = new ItemStack(Material.REDSTONE_BLOCK);
		ItemStack bblock = new ItemStack(Material.CACTUS);
		ItemStack leftname = new ItemStack(Material.SIGN);
		ItemStack rightname = new ItemStack(Material.SIGN);
		ItemStack leftreadywool = new ItemStack(Material.WOOL);
		ItemStack rightreadywool =new ItemStack(Material.WOOL);
		leftreadywool.setDurability((short)14);
		rightreadywool.setDurability((short)14);
		//green is 5
		
		
		ItemMeta wool1 = leftreadywool.getItemMeta();
		wool1.setDisplayName("§c" + a.getName() + " is Unready");
		leftreadywool.setItemMeta(wool1);
		
		ItemMeta wool2 = rightreadywool.getItemMeta();
		wool2.setDisplayName("§c" + b.getName() + " is Unready");
		rightreadywool.setItemMeta(wool2);
		
		
		
		ItemMeta leftim = leftname.getItemMeta();
		leftim.setDisplayName(a.getName() + "s Tradingbox");
		leftname.setItemMeta(leftim);
		
		ItemMeta rightim = rightname.getItemMeta();
		rightim.setDisplayName(b.getName() + "s Tradingbox");
		rightname.setItemMeta(rightim);
		
		
		ItemMeta cactusmeta = bblock.getItemMeta();
		cactusmeta.setDisplayName("§aBarrier");
		bblock.setItemMeta(cactusmeta);
		
		
		
		ItemMeta im = rblock.getItemMeta();
		im.setDisplayName("§cCancel Trade");
		rblock.setItemMeta(im);
		
		
		inv.setItem(0, bblock);
		inv.setItem(1, leftname);
		inv.setItem(2, leftname);
		inv.setItem(3, bblock);
		inv.setItem(4, rblock);
		inv.setItem(5, bblock);
		inv.setItem(6, rightname);
		inv.setItem(7, rightname);
		inv.setItem(8, bblock);
		
		inv.setItem(12, bblock);
		inv.setItem(13, leftreadywool);
		inv.setItem(14, bblock);
		
		inv.setItem(21, bblock);
		inv.setItem(22, bblock);
		inv.setItem(23, bblock);
		
		inv.setItem(30, bblock);
		inv.setItem(31, rightreadywool);
		inv.setItem(32, bblock);
		
		inv.setItem(36, bblock);
		inv.setItem(37, bblock);
		inv.setItem(38, bblock);
		inv.setItem(39, bblock);
		inv.setItem(40, bblock);
		inv.setItem(41, bblock);
		inv.setItem(42, bblock);
		inv.setItem(43, bblock);
		inv.setItem(44, bblock);
		
		
		
		
	
		// Both players open the same Inventory object, so each sees the other's moves as they
		// happen.
		a.openInventory(inv);
		b.openInventory(inv);
		openedInventory.put(a.getName(), inv);
		openedInventory.put(b.getName(), inv);
		
		return inv;
	}
	}
