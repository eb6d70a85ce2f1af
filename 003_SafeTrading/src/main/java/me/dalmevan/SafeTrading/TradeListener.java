/*
 * Runs a two-player exchange of items and money through a 45-slot chest window, driven by Bukkit
 * events. A right-click with an empty hand sends or accepts a request; on acceptance
 * openTradeInventory opens a window for each partner, and each gets its own Trade in trades.
 * openedInventory keeps each player's window by name so one partner's clicks can be mirrored into
 * the other's window through updateInventoryOfPlayer, deleteSlotPlayer and updateReadyWool. Offers
 * go into the left slots of one's own window and show in the right slots of the partner's window.
 * The ready wool at slot 36 (self) and slot 44 (partner) must both read ready before Trade
 * finishes the exchange. Closing an inventory, dying, taking damage or quitting ends a trade;
 * dropping and, unless configured, teleporting are blocked meanwhile.
 */
package me.dalmevan.SafeTrading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.EconomyResponse;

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
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TradeListener implements Listener {
	/**
	 * Keyed by the Player object; holding a key here is what isInInventory and every handler treat
	 * as "trading". Each partner has an own Trade whose getTrader() is the other player.
	 */
	public static HashMap<Player, Trade> trades = new HashMap<Player, Trade>();
	/**
	 * String: The player
	 * List: The requested players which you wanna trade with
	 */
	public static HashMap<String, List<String>> requests = new HashMap<String, List<String>>();
	/**
	 * Amount withdrawn from the player's balance and held in the trade. Only economy-mode
	 * openTradeInventory sets the entry (to 0), and the add buttons exist only in that window, so
	 * each button click finds an entry to increment.
	 */
	public static HashMap<String, Integer> tradeMoney = new HashMap<String, Integer>(); // Player; Money
	/**
	 * Player name to the window opened for that player; the partner-side updates look the window
	 * up here by name.
	 */
	public static HashMap<String, Inventory> openedInventory = new HashMap<String, Inventory>();
	/**
	 * openTradeInventory leaves these slots and rightslots empty and fills every other slot. A
	 * slot 0 here could never be chosen, because getFitItemSlotLeft uses 0 to mean "no free slot".
	 */
	public static List<Integer> leftslots = new ArrayList<Integer>(); // Slots for the left trade partner
	/**
	 * Taking an item back clears the partner's slot six to the right (left slot n mirrors to slot
	 * n+6), so these are expected to pair with leftslots that way.
	 */
	public static List<Integer> rightslots = new ArrayList<Integer>(); // Slots for the second trade partner
	
	/**
	 * Ends the trade on any inventory close by a trading player, including closing the trade
	 * window itself; the handler does not check which inventory was closed.
	 */
	@EventHandler
	public void onInventoryCloseEvent(InventoryCloseEvent e) {
		Player p = (Player) e.getPlayer();
		if(trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		if(trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}
	
	/**
	 * Any damage, whatever its amount or cause, ends the trade; non-player entities are ignored by
	 * the first check.
	 */
	@EventHandler
	public void onPlayerDamage(EntityDamageEvent e) {
		if(!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
		if(trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}
	
	/**
	 * Blocks teleports while trading unless the CanTpWhileTrade setting is true; the setting is
	 * read on each event.
	 */
	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		Player p = e.getPlayer();
		if(isInInventory(p)) {
			if(SafeTrading.c.fc.getBoolean("CanTpWhileTrade")) { // Is checked if the person is allowed to Teleport(TPA and Etc.)
				return;
			}
			e.setCancelled(true);
		}
	}
	
	
	@EventHandler
	public void onDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		if(isInInventory(p)) {
			// Cancelling alone can leave the client showing the item gone, so the inventory is
			// resent.
			e.setCancelled(true);
			p.updateInventory();
		}
	}
    
	/**
	 * The requests map is used with the requested player as key and the lowercase names of those
	 * who asked as the list. Trace: after A runs "trade B", requests["b"] holds "a"; B
	 * right-clicking A accepts, while A right-clicking B gets the "already sent" message.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEntityEvent e) {
	    if(!(e.getRightClicked() instanceof Player)) {
	    	return;
	    }
		Player player = e.getPlayer();
	    Player clicked = (Player) e.getRightClicked();
	    if(SafeTrading.c.fc.getBoolean("RightClickForTrade")) {
	        // Only an empty hand triggers trading, so right-clicks while holding something act
	        // normally.
	        if(player.getItemInHand().getType() == Material.AIR) {
	        	/**
	        	 * A List with all players that send an request
	        	 */
	        	if(requests.containsKey(player.getName().toLowerCase())
						&& requests.get(player.getName().toLowerCase()).contains(clicked.getName().toLowerCase())) {
	        		// Both Trades use side "left", so each player offers in the left slots of
	        		// their own window and sees the partner's offer in the right slots. The
	        		// requester's window is opened first; the request entry is not removed here.
	        		if(player.hasPermission("SafeTrading.accept")) {
	        		    trades.put(clicked, new Trade(clicked, player, openTradeInventory(clicked, player), "left")); // the clicked player will have the items on the left side
	                    trades.put(player, new Trade(player, clicked, openTradeInventory(player, clicked), "left"));
	        		} else {
	        			player.sendMessage("§cNo Permission to accept a request.");
	        		}
	        	} else {
	        		// No pending request from the clicked player: a new request is sent through
	        		// the trade command run as the clicking player, and the interaction is
	        		// cancelled.
	        		List<String> requester = new ArrayList<String>();
	        		if(requests.containsKey(clicked.getName().toLowerCase())) {
	        			requester = requests.get(clicked.getName().toLowerCase());
	        		}
	        		if(!requester.contains(player.getName().toLowerCase())) {
	        			player.performCommand("trade " + clicked.getName());
	        			e.setCancelled(true);
	        		} else {
	        			player.sendMessage("§cYou´ve already sent this player an request.");
	        			return;
	        		}
	        	}
	        }
	    }
	}
	
	/**
	 * Removes the requests addressed to the leaving player, then ends any running trade.
	 */
	@EventHandler
	public void onLeave(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if(requests.containsKey(p.getName().toLowerCase())) {
			requests.remove(p.getName().toLowerCase());
		}
		if(trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
			return;
		}
	}
	
	/**
	 * Handles four kinds of clicks by a trading player: moving an item from their own inventory
	 * into a free left slot, the money buttons, the ready toggle and cancel button, and taking an
	 * offered item back out of a left slot.
	 */
	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		// The window is recognized by its title, so someone viewing a window with this title
		// without being in a trade cannot click in it at all.
		if(e.getInventory().getName().equals("§6Trading Inventory") && !isInInventory(p)) {
			e.setCancelled(true);
			return;
		}
		if(isInInventory(p)) {
			// Clicks outside the window, and clicks with no current item, are returned here.
			if(e.getSlotType() == InventoryType.SlotType.OUTSIDE || e.getCurrentItem() == null) {
				return;
			}
			// A click on an empty slot of the window is cancelled too, so nothing is put in by hand.
			if(e.getClickedInventory().equals(e.getInventory())) {
				e.setCancelled(true);
			}
			if(e.getCurrentItem().getType() != Material.AIR) { // Check if the clicked slot holds an item
				Trade trade = trades.get(p);
				// Every click on a real item is cancelled; the code moves items itself so both
				// windows stay in step.
				e.setCancelled(true);
				if(e.getClickedInventory().equals(p.getInventory()) && trade.getSide().equals("left")) {
					// c is the last free left slot in list order, or 0 when all are full, in which
					// case the item stays in the player's inventory.
					int c = getFitItemSlotLeft(e.getInventory());
					if(c == 0) {
						return;
					}
					ItemStack item = e.getCurrentItem();
					ItemStack air = new ItemStack(Material.AIR);
					item.setAmount(item.getAmount());
					// The source slot is cleared before the item is placed in the window, so the
					// item does not exist twice in the player's view.
					p.getInventory().setItem(e.getSlot(), air);
					e.getInventory().setItem(c, item);
					p.updateInventory();

					// The partner's mirror slot is searched independently in their window; if none
					// is free the item shows only in the clicker's own window.
					int c2 = getFitItemSlotRight(openedInventory.get(trade.getTrader().getName()));
					if(c2 == 0) {
						return;
					}
					updateInventoryOfPlayer(trade.getTrader(), item, c2);
					// A click that moved an item is done.
					return;
				}
				if(e.getSlotType() == InventoryType.SlotType.QUICKBAR) { // Clicks on the quickbar are ignored
					return;
				}
				// Buttons are told apart by material together with the exact display name set in
				// openTradeInventory.
				if(e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName()) {
					if(e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.GOLD_INGOT && e.getCurrentItem().getItemMeta().getDisplayName().contains("Add")) {
						if(e.getCurrentItem().getItemMeta().getDisplayName().equals("§6Add 1 money")) {
							// The held amount grows only when the withdrawal reports success.
							// Example: holding 10 with balance 150, "Add 100" withdraws 100 and
							// both displays then read 110.
							if(SafeTrading.economyPlugin.getBalance(p.getName()) >= 1) {
								EconomyResponse r = SafeTrading.economyPlugin.withdrawPlayer(p.getName(), 1.0);
								
								if(r.transactionSuccess()) {
									tradeMoney.put(p.getName(), tradeMoney.get(p.getName())+1);
									// Slot 37 of the clicker's window shows their own held amount;
									// the partner's view of it is a fresh item put into slot 43 of
									// the partner's window.
									ItemStack aMDisplay = e.getInventory().getItem(37);
									ItemMeta aim = aMDisplay.getItemMeta();
									aim.setDisplayName("§6Holding " + tradeMoney.get(p.getName()) + " gold");									
									aMDisplay.setItemMeta(aim);
									ItemStack amDisplay2 = new ItemStack(Material.GOLD_INGOT);
									ItemMeta aim2 = amDisplay2.getItemMeta();
									aim2.setDisplayName("§6" + p.getName() + " is holding " + tradeMoney.get(p.getName()) + " gold");
									amDisplay2.setItemMeta(aim2);
									updateInventoryOfPlayer(trade.getTrader(), amDisplay2, 43);
								}
							} else {
								p.sendMessage("§cNot enough money!");
							}
						} else if(e.getCurrentItem().getItemMeta().getDisplayName().equals("§6Add 10 money")) {
							if(SafeTrading.economyPlugin.getBalance(p.getName()) >= 10) {
								EconomyResponse r = SafeTrading.economyPlugin.withdrawPlayer(p.getName(), 10.0);
								if(r.transactionSuccess()) {
									tradeMoney.put(p.getName(), tradeMoney.get(p.getName())+10);
									ItemStack aMDisplay = e.getInventory().getItem(37);
									ItemMeta aim = aMDisplay.getItemMeta();
									aim.setDisplayName("§6Holding " + tradeMoney.get(p.getName()) + " gold");									
									aMDisplay.setItemMeta(aim);
									ItemStack amDisplay2 = new ItemStack(Material.GOLD_INGOT);
									ItemMeta aim2 = amDisplay2.getItemMeta();
									aim2.setDisplayName("§6" + p.getName() + " is holding " + tradeMoney.get(p.getName()) + " gold");
									amDisplay2.setItemMeta(aim2);
									updateInventoryOfPlayer(trade.getTrader(), amDisplay2, 43);
								}
							} else {
								p.sendMessage("§cNot enough money!");
							}
						} else if(e.getCurrentItem().getItemMeta().getDisplayName().equals("§6Add 100 money")) {
							if(SafeTrading.economyPlugin.getBalance(p.getName()) >= 100) {
								EconomyResponse r = SafeTrading.economyPlugin.withdrawPlayer(p.getName(), 100.0);
								if(r.transactionSuccess()) {
									tradeMoney.put(p.getName(), tradeMoney.get(p.getName())+100);
									ItemStack aMDisplay = e.getInventory().getItem(37);
									ItemMeta aim = aMDisplay.getItemMeta();
									aim.setDisplayName("§6Holding " + tradeMoney.get(p.getName()) + " gold");									
									aMDisplay.setItemMeta(aim);
									ItemStack amDisplay2 = new ItemStack(Material.GOLD_INGOT);
									ItemMeta aim2 = amDisplay2.getItemMeta();
									aim2.setDisplayName("§6" + p.getName() + " is holding " + tradeMoney.get(p.getName()) + " gold");
									amDisplay2.setItemMeta(aim2);
									updateInventoryOfPlayer(trade.getTrader(), amDisplay2, 43);
								}
							} else {
								p.sendMessage("§cNot enough money!");
							}
						} else {
							p.sendMessage("§cNot enough money!");
						}
						return;
					} else if(e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.WOOL && e.getCurrentItem().getItemMeta().getDisplayName().contains("You")) { // Check if the click is aimed at the Ready- toggle Wool
					    // Data value 14 is the one paired with the "not ready" text and 5 with
					    // "ready" throughout; a click flips between them.
					    if(e.getCurrentItem().getDurability() == 14) {
	                        ItemStack wool = e.getCurrentItem();
	                        wool.setDurability((short) 5);
	                        ItemMeta im = wool.getItemMeta();
	                        im.setDisplayName("§aYou are ready");
	                        wool.setItemMeta(im);
	                        e.getInventory().setItem(e.getSlot(), wool);
	                        p.updateInventory();
	                        // The partner's slot 44 is toggled rather than set, so it relies on
	                        // staying in step with this wool; that toggle may also complete the
	                        // trade.
	                        updateReadyWool(trade.getTrader(), 44);
	                        return;
					    } else {
					    	ItemStack wu = new ItemStack(Material.WOOL);
					    	wu.setDurability((short) 14);
					    	ItemMeta im = wu.getItemMeta();
					    	im.setDisplayName("§cYou are not ready");
					    	wu.setItemMeta(im);
					    	e.getInventory().setItem(e.getSlot(), wu);
					    	p.updateInventory();
					    	updateReadyWool(trade.getTrader(), 44);
				    		return;
					    }
					} else if(e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§cCancel Trade") && e.getCurrentItem().getType() == Material.REDSTONE_BLOCK) {
						trade.closeTrade();
						return;
					}
				}
			}
			if(e.getClickedInventory().equals(e.getInventory()) && isAllowedToClickOnThisField(p, e.getSlot())) { // Check if the click is aimed at the allowed trade slots
				// Taking an offered item back: it returns to the player's inventory and the
				// mirrored copy is cleared from the partner's window.
				ItemStack i = e.getCurrentItem();
				ItemStack air = new ItemStack(Material.AIR);
				i.setAmount(e.getCurrentItem().getAmount());
				e.getInventory().setItem(e.getSlot(), air);
				p.getInventory().addItem(i);
				p.updateInventory();
	            Trade t = trades.get(p);
	            // The mirror sits six slots to the right, e.g. left slot 10 clears slot 16 in the
	            // partner's window.
	            deleteSlotPlayer(t.getTrader(), e.getSlot() +6);
				// Taking an item back makes a ready partner unready again.
				if(i.getType() != Material.AIR && openedInventory.get(t.getTrader().getName()).getItem(36).getDurability() == 5) {
					ItemStack wu = new ItemStack(Material.WOOL);
					wu.setDurability((short) 14);
					ItemMeta im = wu.getItemMeta();
					im.setDisplayName("§cYou are not ready");
					wu.setItemMeta(im);
					updateInventoryOfPlayer(t.getTrader(), wu, 36);
					// The clicker's slot 44 shows the partner's state, which was ready, so
					// toggling it makes it read unready again.
					updateReadyWool(p, 44);
				}
	    	}
		}
	}
	
	
	/**
	 * Toggles slot i of this player's window, which shows the partner's (t.getTrader()) ready
	 * state, and finishes the trade when both read ready. Trace: A readies, so B's slot 44 turns
	 * ready but B's own slot 36 is not; when B then readies, A's slot 44 turns ready while A's
	 * slot 36 is already ready, so A's Trade is finished.
	 */
	public void updateReadyWool(Player player, int i) {
		Trade t = trades.get(player);
		Inventory tinv = openedInventory.get(player.getName());
		if(tinv.getItem(i) != null) {
		    if(tinv.getItem(i).getDurability() == 14) {
		        ItemStack wu = new ItemStack(Material.WOOL);
		        wu.setDurability((short) 5);
		        ItemMeta im = wu.getItemMeta();
		        im.setDisplayName("§a" + t.getTrader().getName() + " is Ready");
		        wu.setItemMeta(im);
		        tinv.setItem(i, wu);
		        player.updateInventory();
		        openedInventory.remove(player.getName());
		        openedInventory.put(player.getName(), tinv);
		        // Slot 36 holds this player's own state; the first check is true right after the
		        // set above.
		        if(tinv.getItem(i).getDurability() == 5 && tinv.getItem(36).getDurability() == 5) {
		        	t.closeTradeWhenFinished();
		        }
		    } else {
		    	ItemStack wu = new ItemStack(Material.WOOL);
				wu.setDurability((short) 14);
				ItemMeta im = wu.getItemMeta();
				im.setDisplayName("§c" + t.getTrader().getName() + " is Unready");
				wu.setItemMeta(im);
		    	tinv.setItem(i, wu);
	        	player.updateInventory();
	        	openedInventory.remove(player.getName());
	        	openedInventory.put(player.getName(), tinv);
		    }
		}
	}
	
	/**
	 * Clears one slot in the trader's window and resends their inventory so the removal shows at
	 * once.
	 */
	public void deleteSlotPlayer(Player trader, int slot) {
        Inventory tinv = openedInventory.get(trader.getName());
        tinv.setItem(slot, new ItemStack(Material.AIR));
        trader.updateInventory();
        openedInventory.remove(trader.getName());
        openedInventory.put(trader.getName(), tinv);

	}
	
	/**
	 * True only for a "left" side and a slot in leftslots; a "right" side never may take items
	 * back.
	 */
	public static boolean isAllowedToClickOnThisField(Player trader, int slot) {
		Trade trade = trades.get(trader);
		if(trade.getSide().equals("left")) {
			if(leftslots.contains(slot)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * Scans every left slot and keeps the last empty one. Example: with leftslots [10, 11, 12] and
	 * 10 and 12 empty, it returns 12.
	 */
	public int getFitItemSlotLeft(Inventory inv) {
		int freeslot = 0;
		for(int check : leftslots) {
			if(inv.getItem(check) == null) {
				freeslot = check;
			}
		}
		return freeslot;
	}
	/**
	 * Same scan over rightslots, used on the partner's window.
	 */
	public int getFitItemSlotRight(Inventory inv) {
		int freeslot = 0;
		for(int check : rightslots) {
			if(inv.getItem(check) == null) {
				freeslot = check;
			}
		}
		return freeslot;
	}
	public static boolean isInInventory(Player p) {
		if(trades.containsKey(p)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Reads the right slots of p's own window, that is the partner's offer as mirrored there. The
	 * list has one entry per right slot, with null for empty slots.
	 */
	public static List<ItemStack> getItemsInTradeBoxFromOtherPlayer(Player p) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		Trade t = trades.get(p);
		for(int check : rightslots) {
			items.add(t.getTradeInventory().getItem(check));
		}
        return items;
	}
	/**
	 * Picks the slot list by side; both branches return the same list, the right one just earlier.
	 */
	public static List<ItemStack> getItemsInTradeBox(Player p) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		Trade t = trades.get(p);
		if(t.getSide().equals("left")) {
			for(int check : leftslots) {
				items.add(t.getTradeInventory().getItem(check));
			}
		} else {
			for(int check : rightslots) {
				items.add(t.getTradeInventory().getItem(check));
			}
			return items;
		}
		return items;
	}
	/**
	 * Converts an String to an ItemStack
	 */
	public static ItemStack convertToItemStack(String s) {
		// Expects "id" or "id:data" with numeric ids, as read from the BarrierBlock setting; a
		// non-numeric part throws NumberFormatException and parts after the second are ignored.
		String[] d = s.split(":");
		if(d.length == 1) {
			ItemStack is = new ItemStack(Material.getMaterial(Integer.valueOf(d[0])));
			return is;
		} else {
			ItemStack is = new ItemStack(Material.getMaterial(Integer.valueOf(d[0])));
			int data = Integer.valueOf(d[1]);
			is.setDurability((short) data);
			return is;
		}
	}
	
	/**
	 * Writes the item into the given slot of the trader's window and resends their inventory.
	 */
	public void updateInventoryOfPlayer(Player trader, ItemStack item, int slot) {
		Inventory tinv = openedInventory.get(trader.getName());
		ItemStack air = new ItemStack(Material.AIR);
		tinv.setItem(slot, air);
		tinv.setItem(slot, item);		
		trader.updateInventory();
		openedInventory.remove(trader.getName());
		openedInventory.put(trader.getName(), tinv);
	}
    
    /**
     * Opens the Trade Inventory for player a, showing player b as the partner
     * @param a
     * @param b
     */
    public static Inventory openTradeInventory(Player a, Player b) {
    	// The UseEconomy setting picks the layout; the economy layout adds money buttons and
    	// held-money displays to the same base.
    	if(!SafeTrading.c.fc.getBoolean("UseEconomy")) { // Checks if you dont wanna use the economy-function
    		// 45 slots form five rows of nine; the title is what the click handler matches on.
    		Inventory inv = Bukkit.createInventory(null, 45, "§6Trading Inventory");
    		ItemStack rblock = new ItemStack(Material.REDSTONE_BLOCK);
    		ItemStack bblock = convertToItemStack(SafeTrading.c.fc.getString("BarrierBlock"));
    		ItemStack leftreadywool = new ItemStack(Material.WOOL);
    		ItemStack rightreadywool = new ItemStack(Material.WOOL);
    		ItemStack ownhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
    		ItemStack bhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
    		SkullMeta osm = (SkullMeta) ownhead.getItemMeta();
    		osm.setOwner(a.getName());
    		osm.setDisplayName("§aYou");
    		ownhead.setItemMeta(osm);
    		SkullMeta bsm = (SkullMeta) bhead.getItemMeta();
    		bsm.setOwner(b.getName());
    		bsm.setDisplayName("§a" + b.getName());
    		bhead.setItemMeta(bsm);
    		leftreadywool.setDurability((short) 14);
    		rightreadywool.setDurability((short) 14);
    		ItemMeta wool1 = leftreadywool.getItemMeta();
    		wool1.setDisplayName("§cYou are not ready");
    		leftreadywool.setItemMeta(wool1);
    		ItemMeta wool2 = rightreadywool.getItemMeta();
    		wool2.setDisplayName("§c" + b.getName() + " is Unready");
    		rightreadywool.setItemMeta(wool2);
    		ItemMeta bblockmeta = bblock.getItemMeta();
    		bblockmeta.setDisplayName("§aBarrier");
    		bblock.setItemMeta(bblockmeta);
    		ItemMeta im = rblock.getItemMeta();
    		im.setDisplayName("§cCancel Trade");
    		rblock.setItemMeta(im);
    		
    		// Trade slots are skipped first, so they stay empty even if one coincides with a fixed
    		// slot; every unlisted slot gets the barrier item.
    		for(int slot = 0; slot < inv.getSize(); slot++) {
    			if(leftslots.contains(slot)) {
    				continue;
    			}
    			if(rightslots.contains(slot)) {
    				continue;
    			}
    			if(slot == 36) {
    				inv.setItem(slot, leftreadywool);
    				continue;
    			}
    			if(slot == 31) {
    				inv.setItem(slot, rblock);
    				continue;					
    			}
    			if(slot == 44) {
    				inv.setItem(slot, rightreadywool);
    				continue;
    			}
    			if(slot == 1) {
    				inv.setItem(slot, ownhead);
    				continue;
    			}
    			if(slot == 7) {
    				inv.setItem(slot, bhead);
    				continue;
    			}
    			inv.setItem(slot, bblock);
    		}
    		// The window is stored under the viewer's name so the partner's actions can find and
    		// update it.
    		a.openInventory(inv);
    		openedInventory.put(a.getName(), inv);
    		return inv;
    	} else { // If you use the Economy
    		// Adds the 1, 10 and 100 money buttons at slots 4, 13 and 22, the own held amount at
    		// 37 and the partner's at 43.
    		Inventory inv = Bukkit.createInventory(null, 45, "§6Trading Inventory");
    		ItemStack rblock = new ItemStack(Material.REDSTONE_BLOCK);
    		ItemStack bblock = convertToItemStack(SafeTrading.c.fc.getString("BarrierBlock"));
    		ItemStack leftreadywool = new ItemStack(Material.WOOL);
    		ItemStack rightreadywool = new ItemStack(Material.WOOL);
    		ItemStack ownhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
    		ItemStack bhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
    		SkullMeta osm = (SkullMeta) ownhead.getItemMeta();
    		osm.setOwner(a.getName());
    		osm.setDisplayName("§aYou");
    		ownhead.setItemMeta(osm);
    		SkullMeta bsm = (SkullMeta) bhead.getItemMeta();
    		bsm.setOwner(b.getName());
    		bsm.setDisplayName("§a" + b.getName());
    		bhead.setItemMeta(bsm);
    		leftreadywool.setDurability((short) 14);
    		rightreadywool.setDurability((short) 14);
    		ItemMeta wool1 = leftreadywool.getItemMeta();
    		wool1.setDisplayName("§cYou are not ready");
    		leftreadywool.setItemMeta(wool1);
    		ItemMeta wool2 = rightreadywool.getItemMeta();
    		wool2.setDisplayName("§c" + b.getName() + " is Unready");
    		rightreadywool.setItemMeta(wool2);
    		ItemMeta bblockmeta = bblock.getItemMeta();
    		bblockmeta.setDisplayName("§aBarrier");
    		bblock.setItemMeta(bblockmeta);
    		ItemMeta im = rblock.getItemMeta();
    		im.setDisplayName("§cCancel Trade");
    		rblock.setItemMeta(im);
    		for(int slot = 0; slot < inv.getSize(); slot++) {
    			if(leftslots.contains(slot)) {
    				continue;
    			}
    			if(rightslots.contains(slot)) {
    				continue;
    			}
    			if(slot == 36) {
    				inv.setItem(slot, leftreadywool);
    				continue;
    			}
    			if(slot == 44) {
    				inv.setItem(slot, rightreadywool);
    				continue;
    			}
    			if(slot == 43) { // Shows the money held by the other player
    				ItemStack aM = new ItemStack(Material.GOLD_INGOT);
    				ItemMeta aim = aM.getItemMeta();
    				aim.setDisplayName("§6" + b.getName() + " is holding 0 gold");
    				aM.setItemMeta(aim);
    				inv.setItem(slot, aM);
    				continue;
    			}
    			if(slot == 4) { // Button to add 1 money
    				ItemStack aM = new ItemStack(Material.GOLD_INGOT); // Adds gold bar to the trading window
    				ItemMeta aim = aM.getItemMeta();
    				aim.setDisplayName("§6Add 1 money");
    				aM.setItemMeta(aim);
    				inv.setItem(slot, aM);
    				continue;
    			}
    			if(slot == 13) { // Button to add 10 money
    				ItemStack aM = new ItemStack(Material.GOLD_INGOT); // Adds gold bar to the trading window
    				ItemMeta aim = aM.getItemMeta();
    				aim.setDisplayName("§6Add 10 money");
    				aM.setItemMeta(aim);
    				inv.setItem(slot, aM);
    				continue;
    			}
    			if(slot == 22) { // Button to add 100 money
    				ItemStack aM = new ItemStack(Material.GOLD_INGOT); // Adds gold bar to the trading window
    				ItemMeta aim = aM.getItemMeta();
    				aim.setDisplayName("§6Add 100 money");
    				aM.setItemMeta(aim);
    				inv.setItem(slot, aM);
    				continue;
    			}
    			if(slot == 31) {
    				inv.setItem(slot, rblock);
    				continue;					
    			}
    			if(slot == 1) {
    				inv.setItem(slot, ownhead);
    				continue;
    			}
    			if(slot == 37) {
    				ItemStack aM = new ItemStack(Material.GOLD_INGOT);
    				ItemMeta aim = aM.getItemMeta();
    				aim.setDisplayName("§6Holding 0 gold");
    				aM.setItemMeta(aim);
    				inv.setItem(slot, aM);
    				continue;
    			}
    			if(slot == 7) {
    				inv.setItem(slot, bhead);
    				continue;
    			}
    			inv.setItem(slot, bblock);
    		}
    		a.openInventory(inv);
    		openedInventory.put(a.getName(), inv);
    		// Each opening in this mode starts the player's held amount at 0.
    		tradeMoney.put(a.getName(), 0);
    		return inv;
    	}
    }
}
