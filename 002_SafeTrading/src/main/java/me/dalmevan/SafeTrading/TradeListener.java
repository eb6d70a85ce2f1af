/*
 * Runs a two-player trading window as a Bukkit listener. A right-click with an empty hand on
 * another player either sends a request through the trade command or accepts a pending one, and
 * acceptance opens a 45-slot window for each player. The windows are kept in trades (by Player)
 * and openedInventory (by name). Each player's items sit in the left slots of their own window and
 * are copied into the right slots of the partner's stored window. Ready state is wool durability
 * at slot 36 (own) and 44 (partner copy), and a trade finishes when both read ready. Closing the
 * window, death, damage or quitting ends the trade; teleports and drops are blocked while trading,
 * and with UseEconomy the gold buttons withdraw money into tradeMoney.
 */
package me.dalmevan.SafeTrading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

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
	 * Request cooldowns by UUID; hasDelay treats a player as delayed exactly while an entry exists
	 * here.
	 */
	public static HashMap<UUID, RequestTimer> requesttimer = new HashMap<UUID, RequestTimer>();
	/**
	 * Keyed by the Player object; being a key here is what isInInventory and every event guard in
	 * this class take to mean "currently trading".
	 */
	public static HashMap<Player, Trade> trades = new HashMap<Player, Trade>();
	/**
	 * Key is the lowercase name of a player who received requests; the value lists the lowercase
	 * names of those who asked them. onInteract accepts when the clicker's own list holds the
	 * clicked player.
	 */
	public static HashMap<String, List<String>> requests = new HashMap<String, List<String>>();
	/**
	 * Money a player has put into the current trade, keyed by exact-case name. The add buttons use
	 * get(...) + n, so an entry must exist; openTradeInventory sets it to 0 in economy mode.
	 */
	public static HashMap<String, Integer> tradeMoney = new HashMap<String, Integer>();
	/**
	 * Each player's open trade window by exact-case name; methods that change the partner's view
	 * write into the partner's entry here.
	 */
	public static HashMap<String, Inventory> openedInventory = new HashMap<String, Inventory>();
	/**
	 * Slot indexes of a player's own offer area; this class only reads them. The free-slot finders
	 * return 0 for "none", so a slot numbered 0 could never be chosen.
	 */
	public static List<Integer> leftslots = new ArrayList<Integer>();
	/**
	 * Slot indexes where the partner's offer is copied; removal assumes left slot s is copied at s
	 * + 6.
	 */
	public static List<Integer> rightslots = new ArrayList<Integer>();

	@EventHandler
	public void onInventoryCloseEvent(InventoryCloseEvent e) {
		Player p = ((Player) e.getPlayer());
		if (trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		if (trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}

	@EventHandler
	public void onPlayerDamage(EntityDamageEvent e) {
		// A trading player takes no damage from this event, and the trade closes instead.
		if (!(e.getEntity() instanceof Player))
			return;
		Player p = (Player) e.getEntity();
		if (trades.containsKey(p)) {
			e.setCancelled(true);
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}

	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		Player p = e.getPlayer();
		// Teleports are cancelled during a trade unless CanTpWhileTrade is true.
		if (isInInventory(p)) {
			if (SafeTrading.c.fc.getBoolean("CanTpWhileTrade"))
				return;
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		if (isInInventory(p)) {
			// The drop is cancelled and the inventory resent so the client shows the item back in
			// place.
			e.setCancelled(true);
			p.updateInventory();
		}
	}

	@EventHandler
	public void onInteract(PlayerInteractEntityEvent e) {

		// Only player targets count, and only when RightClickForTrade is on and the clicker's hand
		// is empty.
		if (!(e.getRightClicked() instanceof Player))
			return;
		Player player = e.getPlayer();
		Player clicked = (Player) e.getRightClicked();

		if (SafeTrading.c.fc.getBoolean("RightClickForTrade")) {
			if (player.getItemInHand().getType() == Material.AIR) {
				// Ignore checks run first for the clicked player and then for the clicker, each
				// with its own message.
				if (playerIgnoresEverybody(clicked))
					player.sendMessage(SafeTrading.player_ignores_everyone_msg_otherplayer);
				else {
					if (playerIgnoresEverybody(player))
						player.sendMessage(SafeTrading.player_ignores_everyone);
					else {
						if (SafeTrading.c.fc.getBoolean("EnableBlacklistingWorlds")) {
							// Only the clicker's world is checked against the blacklist.
							if (isNotTradingWorld(player.getWorld().getName())) {
								player.sendMessage(SafeTrading.trading_not_allowed_in_world);
								return;
							}
						}
						// The clicked player already asked the clicker, so this click accepts the
						// request.
						if (requests.containsKey(player.getName().toLowerCase())
								&& requests.get(player.getName().toLowerCase())
										.contains(clicked.getName().toLowerCase())) {
							if (player.hasPermission("SafeTrading.accept")) {
								// This drops every pending request to the clicker, not just the
								// one from the clicked player.
								requests.remove(player.getName().toLowerCase());
								// Both trades use side "left": each player sees their own offer on
								// the left and the partner's copy on the right. The clicked
								// player's window is opened first.
								trades.put(clicked, new Trade(clicked, player, openTradeInventory(clicked, player),
										"left"));
								trades.put(player, new Trade(player, clicked, openTradeInventory(player, clicked),
										"left"));
							} else {
								player.sendMessage(SafeTrading.no_perms);
							}
						} else {
							// Holds the requests already made to the clicked player, or a fresh
							// empty list when there are none, so contains works either way.
							List<String> requester = new ArrayList<String>();
							if (requests.containsKey(clicked.getName().toLowerCase())) {
								requester = requests.get(clicked.getName().toLowerCase());
							}

							if (!requester.contains(player.getName().toLowerCase())) {
								// The clicked player's ignore list is checked before the request
								// is sent.
								if (playerIsBlockedByPlayer(clicked.getName(), player.getName()))
									player.sendMessage(SafeTrading.player_is_ignored);
								else {
									// The request itself goes through the trade command, and
									// cancelling the event stops the normal entity interaction.
									player.performCommand("trade " + clicked.getName());
									e.setCancelled(true);
								}
							} else {
								player.sendMessage(SafeTrading.already_sent_request);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The world name is lowercased before lookup, so entries must be lowercase to match; e.g.
	 * "Arena" matches only an entry "arena".
	 */
	public static boolean isNotTradingWorld(String world) {
		List<String> blacklistedworlds = SafeTrading.c.fc.getStringList("BlacklistedWorlds");
		if (blacklistedworlds != null) {
			if (blacklistedworlds.contains(world.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public static void removeTimer(UUID uuid) {
		if (requesttimer.containsKey(uuid)) {
			// The running timer is told to end before its entry is removed, so hasDelay turns
			// false at once.
			requesttimer.get(uuid).end();
			requesttimer.remove(uuid);
		}
	}

	public static void addTimer(UUID uuid) {
		// Only one timer per UUID; it waits DelayToNextRequest and runs off the main thread, and
		// its entry keeps hasDelay true meanwhile.
		if (!requesttimer.containsKey(uuid)) {
			RequestTimer stimer = new RequestTimer(uuid, SafeTrading.c.fc.getInt("DelayToNextRequest"));
			requesttimer.put(uuid, stimer);
			Bukkit.getScheduler().runTaskAsynchronously(Bukkit.getPluginManager().getPlugin("SafeTrading"), stimer);
		}
	}

	public static boolean hasDelay(UUID uuid) {
		if (requesttimer.containsKey(uuid)) {
			return true;
		}
		return false;
	}

	public static boolean playerIgnoresEverybody(Player p) {
		// The ignore config holds a boolean under the lowercase player name; an unset key means
		// the player ignores nobody.
		if (!SafeTrading.ignorecfg.fc.isSet(p.getName().toLowerCase())) {
			return false;
		}
		if (SafeTrading.ignorecfg.fc.getBoolean(p.getName().toLowerCase())) {
			return true;
		}
		return false;
	}

	@EventHandler
	public void onLeave(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Only the requests made to the leaving player are dropped; their name can still sit in
		// other players' request lists.
		if (requests.containsKey(p.getName().toLowerCase())) {
			requests.remove(p.getName().toLowerCase());
		}
		if (trades.containsKey(p)) {
			Trade trade = trades.get(p);
			trade.closeTrade();
		}
	}

	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		// Windows are matched by title, so any window with the trade title is locked for players
		// who are not trading.
		if (e.getInventory().getName().equals(SafeTrading.inventory_name) && !isInInventory(p)) {
			e.setCancelled(true);
			return;
		}
		if (isInInventory(p)) {
			// Clicks outside the window or on a null slot do nothing here.
			if (e.getSlotType() == InventoryType.SlotType.OUTSIDE || e.getCurrentItem() == null)
				return;
			// A click on an empty slot of the window is cancelled too, so nothing is put in by hand.
			if (e.getClickedInventory().equals(e.getInventory()))
				e.setCancelled(true);
			// For a non-empty slot the event is always cancelled, so items move only where this
			// code sets them.
			if (e.getCurrentItem().getType() != Material.AIR) {
				Trade trade = trades.get(p);
				e.setCancelled(true);
				// A left-side player moving an item from their own inventory into their offer.
				if (e.getClickedInventory().equals(p.getInventory()) && trade.getSide().equals("left")) {
					// Returns the last free left slot in list order; e.g. with left slots [10, 11,
					// 12] and 11 and 12 empty it gives 12. A result of 0 means the offer is full,
					// and the click ends.
					int c = getFitItemSlotLeft(e.getInventory());
					if (c == 0)
						return;
					ItemStack item = e.getCurrentItem();
					ItemStack air = new ItemStack(Material.AIR);
					item.setAmount(item.getAmount());
					// The source slot is cleared before the item is placed in the offer.
					p.getInventory().setItem(e.getSlot(), air);

					e.getInventory().setItem(c, item);
					p.updateInventory();
					// The partner's copy goes into the last free right slot of the partner's own
					// window.
					int c2 = getFitItemSlotRight(openedInventory.get(trade.getTrader().getName()));
					if (c2 == 0)
						return;
					updateInventoryOfPlayer(trade.getTrader(), item, c2);
					// A click that moved an item is done.
					return;
				}

				// Hotbar clicks that were not moves into the offer end here.
				if (e.getSlotType() == InventoryType.SlotType.QUICKBAR)
					return;
				// Buttons are recognised by material plus display name.
				if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName()) {
					if (e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.GOLD_INGOT) {
						if (e.getCurrentItem().getItemMeta().getDisplayName()
								.equalsIgnoreCase(SafeTrading.inventory_add_1gold)) {
							// Money is withdrawn only when the balance covers the amount, and the
							// totals change only if the withdrawal succeeds.
							if (SafeTrading.economyPlugin.getBalance(p.getName()) >= 1) {
								EconomyResponse r = SafeTrading.economyPlugin.withdrawPlayer(p.getName(),
										1.0);
								if (r.transactionSuccess()) {

									// Adds to the running total; e.g. 5 already offered plus this
									// click gives 6.
									tradeMoney.put(p.getName(), tradeMoney.get(p.getName()) + 1);
									// Slot 37 shows the own total, with each "gold" in the label
									// text replaced by the new sum.
									ItemStack aMDisplay = e.getInventory().getItem(37);
									ItemMeta aim = aMDisplay.getItemMeta();
									String s = SafeTrading.inventory_holding_gold;
									s = s.replaceAll("gold", String.valueOf(tradeMoney.get(p.getName())));
									aim.setDisplayName(s);
									aMDisplay.setItemMeta(aim);
									// A fresh item is built for the partner's slot 43, with the
									// total and this player's name put into the label.
									ItemStack amDisplay2 = new ItemStack(Material.GOLD_INGOT);
									ItemMeta aim2 = amDisplay2.getItemMeta();
									String u = SafeTrading.inventory_holding_gold_other_player;
									u = u.replaceAll("gold", String.valueOf(tradeMoney.get(p.getName())));
									u = u.replaceAll("player", p.getName());
									aim2.setDisplayName(u);
									amDisplay2.setItemMeta(aim2);
									updateInventoryOfPlayer(trade.getTrader(), amDisplay2, 43);
									return;
								}
							} else {
								p.sendMessage(SafeTrading.not_enough_money);
							}
						}
						if (e.getCurrentItem().getItemMeta().getDisplayName()
								.equalsIgnoreCase(SafeTrading.inventory_add_10gold)) {
							if (SafeTrading.economyPlugin.getBalance(p.getName()) >= 10) {
								EconomyResponse r = SafeTrading.economyPlugin.withdrawPlayer(p.getName(),
										10.0);
								if (r.transactionSuccess()) {
									// Same as the 1 gold button with 10; e.g. a total of 6 becomes
									// 16.
									tradeMoney.put(p.getName(), tradeMoney.get(p.getName()) + 10);
									ItemStack aMDisplay = e.getInventory().getItem(37);
									ItemMeta aim = aMDisplay.getItemMeta();
									String s = SafeTrading.inventory_holding_gold;
									s = s.replaceAll("gold", String.valueOf(tradeMoney.get(p.getName())));
									aim.setDisplayName(s);
									aMDisplay.setItemMeta(aim);
									ItemStack amDisplay2 = new ItemStack(Material.GOLD_INGOT);
									ItemMeta aim2 = amDisplay2.getItemMeta();
									String u = SafeTrading.inventory_holding_gold_other_player;
									u = u.replaceAll("gold", String.valueOf(tradeMoney.get(p.getName())));
									u = u.replaceAll("player", p.getName());
									aim2.setDisplayName(u);
									amDisplay2.setItemMeta(aim2);
									updateInventoryOfPlayer(trade.getTrader(), amDisplay2, 43);
									return;
								}
							} else {
								p.sendMessage(SafeTrading.not_enough_money);
							}
						}
						if (e.getCurrentItem().getItemMeta().getDisplayName()
								.equalsIgnoreCase(SafeTrading.inventory_add_100gold)) {
							if (SafeTrading.economyPlugin.getBalance(p.getName()) >= 100) {
								EconomyResponse r = SafeTrading.economyPlugin.withdrawPlayer(p.getName(),
										100.0);
								if (r.transactionSuccess()) {
									// Same again with 100; e.g. a total of 16 becomes 116.
									tradeMoney.put(p.getName(), tradeMoney.get(p.getName()) + 100);
									ItemStack aMDisplay = e.getInventory().getItem(37);
									ItemMeta aim = aMDisplay.getItemMeta();
									String s = SafeTrading.inventory_holding_gold;
									s = s.replaceAll("gold", String.valueOf(tradeMoney.get(p.getName())));
									aim.setDisplayName(s);
									aMDisplay.setItemMeta(aim);
									ItemStack amDisplay2 = new ItemStack(Material.GOLD_INGOT);
									ItemMeta aim2 = amDisplay2.getItemMeta();
									String u = SafeTrading.inventory_holding_gold_other_player;
									u = u.replaceAll("gold", String.valueOf(tradeMoney.get(p.getName())));
									u = u.replaceAll("player", p.getName());
									aim2.setDisplayName(u);
									amDisplay2.setItemMeta(aim2);
									updateInventoryOfPlayer(trade.getTrader(), amDisplay2, 43);
									return;
								}
							} else {
								p.sendMessage(SafeTrading.not_enough_money);
							}
						}
						// Any named gold ingot ends the click here, whether or not it matched a
						// button.
						return;
					}
					if (e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.WOOL) {
						// Only the wool at slot 36 toggles; the partner's copy at 44 and any wool
						// inside the offer areas are ignored.
						if (leftslots.contains(e.getSlot()) || rightslots.contains(e.getSlot()))
							return;
						if (e.getSlot() != 36)
							return;
						// Durability 14 is the unready wool and 5 the ready one. The own wool
						// flips first, then the partner's copy at their slot 44.
						if (e.getCurrentItem().getDurability() == 14) {
							ItemStack wool = e.getCurrentItem();
							wool.setDurability((short) 5);
							ItemMeta im = wool.getItemMeta();
							im.setDisplayName(SafeTrading.wool_ready);
							wool.setItemMeta(im);
							e.getInventory().setItem(e.getSlot(), wool);
							p.updateInventory();
							// updateReadyWool toggles the partner's slot 44 and may finish the
							// trade if both sides are now ready.
							updateReadyWool(trade.getTrader(), 44);
						} else {
							ItemStack wu = new ItemStack(Material.WOOL);
							wu.setDurability((short) 14);
							ItemMeta im = wu.getItemMeta();
							im.setDisplayName(SafeTrading.wool_unready);
							wu.setItemMeta(im);
							e.getInventory().setItem(e.getSlot(), wu);
							p.updateInventory();
							updateReadyWool(trade.getTrader(), 44);
						}
						return;
					}
					if (e.getCurrentItem().hasItemMeta()
							&& e.getCurrentItem().getItemMeta().getDisplayName()
									.equalsIgnoreCase(SafeTrading.inventory_canceltradeblock_name)) {
						// The named redstone block outside the offer areas cancels the trade.
						if (e.getCurrentItem().getType() == Material.REDSTONE_BLOCK) {
							if (leftslots.contains(e.getSlot()) || rightslots.contains(e.getSlot()))
								return;
							trade.closeTrade();
							return;
						}
					}
				}
			}

			// Clicking one of your own offer slots takes the item back into your inventory.
			if (e.getClickedInventory().equals(e.getInventory()) && isAllowedToClickOnThisField(p, e.getSlot())) {
				ItemStack i = e.getCurrentItem();
				ItemStack air = new ItemStack(Material.AIR);
				i.setAmount(e.getCurrentItem().getAmount());
				e.getInventory().setItem(e.getSlot(), air);
				p.getInventory().addItem(i);
				p.updateInventory();
				Trade t = trades.get(p);
				// Left slot s is copied at s + 6 in the partner's window; e.g. slot 10 clears the
				// partner's slot 16.
				deleteSlotPlayer(t.getTrader(), e.getSlot() + 6);
				// Taking an item back makes a ready partner unready again.
				if (i.getType() != Material.AIR && openedInventory.get(t.getTrader().getName()).getItem(36).getDurability() == 5) {
					ItemStack wu = new ItemStack(Material.WOOL);
					wu.setDurability((short) 14);
					ItemMeta im = wu.getItemMeta();
					im.setDisplayName(SafeTrading.wool_unready);
					wu.setItemMeta(im);
					updateInventoryOfPlayer(t.getTrader(), wu, 36);
					// This flips the clicker's copy of the partner's readiness at slot 44, which
					// shows ready in this case, back to unready.
					updateReadyWool(p, 44);
				}
			}
		}
	}

	/**
	 * Toggles rather than sets the player's slot showing the partner's readiness, so each call
	 * must match a real change of the partner's slot 36. When the toggle makes it ready and the
	 * player's own slot 36 is also ready, the trade finishes. E.g. A readies first, so B's 44
	 * becomes ready while B's 36 is unready. When B then readies, A's 44 flips to ready with A's
	 * 36 ready, so A's trade finishes.
	 */
	public void updateReadyWool(Player player, int slot) {
		Trade t = trades.get(player);
		Inventory tinv = openedInventory.get(player.getName());
		if (tinv.getItem(slot) != null) {
			if (tinv.getItem(slot).getDurability() == 14) {
				ItemStack wu = new ItemStack(Material.WOOL);
				wu.setDurability((short) 5);
				ItemMeta im = wu.getItemMeta();
				String r = SafeTrading.wool_ready_other_player;
				r = r.replaceAll("player", t.getTrader().getName());
				im.setDisplayName(r);
				wu.setItemMeta(im);
				tinv.setItem(slot, wu);
				player.updateInventory();
				openedInventory.remove(player.getName());
				openedInventory.put(player.getName(), tinv);
				if (tinv.getItem(slot).getDurability() == 5 && tinv.getItem(36).getDurability() == 5) {
					t.closeTradeWhenFinished();
				}
			} else {
				ItemStack wu = new ItemStack(Material.WOOL);
				wu.setDurability((short) 14);
				ItemMeta im = wu.getItemMeta();
				String r = SafeTrading.wool_unready_other_player;
				r = r.replaceAll("player", t.getTrader().getName());
				im.setDisplayName(r);
				wu.setItemMeta(im);
				tinv.setItem(slot, wu);
				player.updateInventory();
				openedInventory.remove(player.getName());
				openedInventory.put(player.getName(), tinv);
			}
		}
	}

	public void deleteSlotPlayer(Player trader, int slot) {
		Inventory tinv = openedInventory.get(trader.getName());
		// Clears one slot in the partner's stored window, which is the window they are viewing.
		tinv.setItem(slot, new ItemStack(Material.AIR));
		trader.updateInventory();
		openedInventory.remove(trader.getName());
		openedInventory.put(trader.getName(), tinv);
	}

	public static boolean isAllowedToClickOnThisField(Player trader, int slot) {
		Trade trade = trades.get(trader);
		// Only a left-side trade permits clicks, and only on left slots; a right-side trade always
		// gets false.
		if (trade.getSide().equals("left")) {
			if (leftslots.contains(slot)) {
				return true;
			}
		}
		return false;
	}

	public int getFitItemSlotLeft(Inventory inv) {
		// Later free slots overwrite earlier ones, so the result is the last free one, or 0 if
		// none.
		int freeslot = 0;
		for (int check : leftslots) {
			if (inv.getItem(check) == null)
				freeslot = check;
		}
		return freeslot;
	}

	public int getFitItemSlotRight(Inventory inv) {
		// Same rule over the right slots: the last free one wins, 0 when the area is full.
		int freeslot = 0;
		for (int check : rightslots) {
			if (inv.getItem(check) == null)
				freeslot = check;
		}
		return freeslot;
	}

	public static boolean isInInventory(Player p) {
		if (trades.containsKey(p))
			return true;
		else
			return false;
	}

	public static List<ItemStack> getItemsInTradeBoxFromOtherPlayer(Player p) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		Trade t = trades.get(p);
		// The right slots of the player's own window hold the partner's copied offer. Empty slots
		// add null, so the list length equals the size of rightslots.
		for (int check : rightslots) {
			items.add(t.getTradeInventory().getItem(check));
		}
		return items;
	}

	public static List<ItemStack> getItemsInTradeBox(Player p) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		Trade t = trades.get(p);
		// Reads the player's own offer area according to the trade's side.
		if (t.getSide().equals("left")) {
			for (int check : leftslots) {
				items.add(t.getTradeInventory().getItem(check));
			}
			return items;
		} else {
			for (int check : rightslots) {
				items.add(t.getTradeInventory().getItem(check));
			}
			return items;
		}
	}

	public static ItemStack convertToItemStack(String s) {
		// Parses "id" or "id:data" with numeric parts; e.g. "12:3" gives the material with id 12
		// and durability 3. Non-numeric text throws NumberFormatException.
		String[] d = s.split(":");
		if (d.length == 1) {
			ItemStack is = new ItemStack(Material.getMaterial(Integer.valueOf(d[0])));
			return is;
		} else {
			ItemStack is = new ItemStack(Material.getMaterial(Integer.valueOf(d[0])));
			int data = Integer.valueOf(d[1]);
			is.setDurability((short) data);
			return is;
		}
	}

	public static boolean playerIsBlockedByPlayer(String p, String blocked) {
		// Looks up the ignore list stored under the lowercase name of p; both names are
		// lowercased, so the match ignores case.
		if (SafeTrading.ignorecfg.fc.getStringList(p.toLowerCase()) != null) {
			if (SafeTrading.ignorecfg.fc.getStringList(p.toLowerCase()).contains(blocked.toLowerCase()))
				return true;
			else
				return false;
		}
		return false;
	}

	public void updateInventoryOfPlayer(Player trader, ItemStack item, int slot) {
		// Writes an item into the partner's stored window, which is the one they have open, then
		// resends it.
		Inventory tinv = openedInventory.get(trader.getName());
		ItemStack air = new ItemStack(Material.AIR);
		tinv.setItem(slot, air);
		tinv.setItem(slot, item);
		trader.updateInventory();
		openedInventory.remove(trader.getName());
		openedInventory.put(trader.getName(), tinv);
	}

	/**
	 * Builds, opens and records a 45-slot window (five rows of nine) for owner. Slot 1 holds the
	 * owner's head, 7 the partner's head, 31 the cancel block, 36 the own wool and 44 the partner
	 * wool. The offer slots stay empty, and every other slot gets the configured filler block.
	 */
	public static Inventory openTradeInventory(Player owner, Player other) {
		if (!SafeTrading.c.fc.getBoolean("UseEconomy")) {

			Inventory inv = Bukkit.createInventory(null, 45, SafeTrading.inventory_name);
			ItemStack rblock = new ItemStack(Material.REDSTONE_BLOCK);
			ItemStack bblock = convertToItemStack(SafeTrading.c.fc.getString("BarrierBlock"));
			ItemStack leftreadywool = new ItemStack(Material.WOOL);
			ItemStack rightreadywool = new ItemStack(Material.WOOL);

			ItemStack ownhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
			ItemStack bhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
			SkullMeta osm = (SkullMeta) ownhead.getItemMeta();
			osm.setOwner(owner.getName());
			osm.setDisplayName(SafeTrading.inventory_yourself.replaceAll("player", owner.getName()));
			ownhead.setItemMeta(osm);
			SkullMeta bsm = (SkullMeta) bhead.getItemMeta();
			bsm.setOwner(other.getName());
			bsm.setDisplayName(SafeTrading.inventory_other_player.replaceAll("player", other.getName()));
			bhead.setItemMeta(bsm);
			leftreadywool.setDurability((short) 14);
			rightreadywool.setDurability((short) 14);
			ItemMeta wool1 = leftreadywool.getItemMeta();
			wool1.setDisplayName(SafeTrading.wool_unready);
			leftreadywool.setItemMeta(wool1);
			ItemMeta wool2 = rightreadywool.getItemMeta();
			wool2.setDisplayName(SafeTrading.wool_unready_other_player.replaceAll("player", other.getName()));
			rightreadywool.setItemMeta(wool2);

			ItemMeta bblockmeta = bblock.getItemMeta();
			bblockmeta.setDisplayName(SafeTrading.inventory_barrierblock_name);
			bblock.setItemMeta(bblockmeta);
			ItemMeta im = rblock.getItemMeta();
			im.setDisplayName(SafeTrading.inventory_canceltradeblock_name);
			rblock.setItemMeta(im);
			// Slots in either offer area are skipped so they start empty.
			for (int slot = 0; slot < inv.getSize(); slot++) {
				if (!leftslots.contains(slot) && !rightslots.contains(slot)) {
					if (slot == 36) {
						inv.setItem(slot, leftreadywool);
					} else if (slot == 31) {
						inv.setItem(slot, rblock);
					} else if (slot == 44) {
						inv.setItem(slot, rightreadywool);
					} else if (slot == 1) {
						inv.setItem(slot, ownhead);
					} else if (slot == 7) {
						inv.setItem(slot, bhead);
					} else {
						inv.setItem(slot, bblock);
					}
				}
			}
			owner.openInventory(inv);
			openedInventory.put(owner.getName(), inv);
			return inv;
		} else {
			Inventory inv = Bukkit.createInventory(null, 45, SafeTrading.inventory_name);
			ItemStack rblock = new ItemStack(Material.REDSTONE_BLOCK);
			ItemStack bblock = convertToItemStack(SafeTrading.c.fc.getString("BarrierBlock"));
			ItemStack leftreadywool = new ItemStack(Material.WOOL);
			ItemStack rightreadywool = new ItemStack(Material.WOOL);

			ItemStack ownhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
			ItemStack bhead = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
			SkullMeta osm = (SkullMeta) ownhead.getItemMeta();
			osm.setOwner(owner.getName());
			osm.setDisplayName(SafeTrading.inventory_yourself.replaceAll("player", owner.getName()));
			ownhead.setItemMeta(osm);
			SkullMeta bsm = (SkullMeta) bhead.getItemMeta();
			bsm.setOwner(other.getName());
			bsm.setDisplayName(SafeTrading.inventory_other_player.replaceAll("player", other.getName()));
			bhead.setItemMeta(bsm);
			leftreadywool.setDurability((short) 14);
			rightreadywool.setDurability((short) 14);
			ItemMeta wool1 = leftreadywool.getItemMeta();
			wool1.setDisplayName(SafeTrading.wool_unready);
			leftreadywool.setItemMeta(wool1);
			ItemMeta wool2 = rightreadywool.getItemMeta();
			wool2.setDisplayName(SafeTrading.wool_unready_other_player.replaceAll("player", other.getName()));
			rightreadywool.setItemMeta(wool2);

			ItemMeta bblockmeta = bblock.getItemMeta();
			bblockmeta.setDisplayName(SafeTrading.inventory_barrierblock_name);
			bblock.setItemMeta(bblockmeta);
			ItemMeta im = rblock.getItemMeta();
			im.setDisplayName(SafeTrading.inventory_canceltradeblock_name);
			rblock.setItemMeta(im);
			// The total must be set before the loop, since slot 37's label reads it and the add
			// buttons call get on it.
			tradeMoney.put(owner.getName(), 0);

			for (int slot = 0; slot < inv.getSize(); slot++) {
				if (!leftslots.contains(slot) && !rightslots.contains(slot)) {
					if (slot == 36) {
						inv.setItem(slot, leftreadywool);
					} else if (slot == 44) {
						inv.setItem(slot, rightreadywool);
					} else if (slot == 43) {
						ItemStack aM = new ItemStack(Material.GOLD_INGOT);
						ItemMeta aim = aM.getItemMeta();
						String r = SafeTrading.inventory_holding_gold_other_player;
						r = r.replaceAll("player", other.getName());
						// The parentheses form a regex group, so this matches the same text as
						// "gold" and shows 0 for a new trade.
						r = r.replaceAll("(gold)", "0");
						aim.setDisplayName(r);
						aM.setItemMeta(aim);
						inv.setItem(slot, aM);

					} else if (slot == 4) {
						ItemStack aM = new ItemStack(Material.GOLD_INGOT);
						ItemMeta aim = aM.getItemMeta();
						aim.setDisplayName(SafeTrading.inventory_add_1gold);
						aM.setItemMeta(aim);
						inv.setItem(slot, aM);

					} else if (slot == 13) {
						ItemStack aM = new ItemStack(Material.GOLD_INGOT);
						ItemMeta aim = aM.getItemMeta();
						aim.setDisplayName(SafeTrading.inventory_add_10gold);
						aM.setItemMeta(aim);
						inv.setItem(slot, aM);

					} else if (slot == 22) {
						ItemStack aM = new ItemStack(Material.GOLD_INGOT);
						ItemMeta aim = aM.getItemMeta();
						aim.setDisplayName(SafeTrading.inventory_add_100gold);
						aM.setItemMeta(aim);
						inv.setItem(slot, aM);
					} else if (slot == 31) {
						inv.setItem(slot, rblock);
					} else if (slot == 1) {
						inv.setItem(slot, ownhead);
					} else if (slot == 37) {
						ItemStack aM = new ItemStack(Material.GOLD_INGOT);
						ItemMeta aim = aM.getItemMeta();
						aim.setDisplayName(SafeTrading.inventory_holding_gold.replaceAll("gold",
								String.valueOf(tradeMoney.get(owner.getName()))));
						aM.setItemMeta(aim);
						inv.setItem(slot, aM);

					} else if (slot == 7) {
						inv.setItem(slot, bhead);
					} else {
						inv.setItem(slot, bblock);
					}
				}
			}
			// The window is opened and stored under the owner's name before it is returned to the
			// caller, which builds the Trade.
			owner.openInventory(inv);
			openedInventory.put(owner.getName(), inv);
			return inv;
		}
	}
}
