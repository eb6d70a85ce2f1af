/*
 * Holds one player's view of an active trade with a partner and ends it in one of three ways.
 * closeTrade (cancel) and closeTradeWhenShutdown give each player back the items and money they
 * put in themselves. closeTradeWhenFinished instead gives each player the partner's items and
 * money. Each path reads and clears TradeListener's static maps, pays money through the plugin's
 * shared economy field, removes both players from trades and closes both inventories. Items go on
 * the ground when the receiver has no empty slot.
 */
package me.dalmevan.SafeTrading;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Deprecation is suppressed for the updateInventory calls that resync each client's view after
 * items are moved.
 */
@SuppressWarnings("deprecation")
public class Trade
{
  public Player player;
  public Player trader;
  public Inventory tradeinventory;
  /**
   * Returned through getSide only; none of the close methods read it.
   */
  public String side;

  public Trade(Player player, Player trader, Inventory tradeinventory, String side) {
    this.player = player;
    this.trader = trader;
    this.tradeinventory = tradeinventory;
    this.side = side;
  }

  public Player getPlayer() {
    return this.player;
  }

  public Player getTrader() {
    return this.trader;
  }

  public Inventory getTradeInventory() {
    return this.tradeinventory;
  }

  public String getSide() {
    return this.side;
  }

  /**
   * Cancel path: each player's own box items go back to that player, and each staked amount is
   * deposited back to whoever staked it, looked up by player name. In the messages, this.player is
   * the one who cancelled.
   */
  public void closeTrade() {
    List<ItemStack> traderitems = TradeListener.getItemsInTradeBox(getTrader());
    List<ItemStack> playeritems = TradeListener.getItemsInTradeBox(this.player);
    for (ItemStack is : traderitems) {
      if (is != null) {
        // firstEmpty returns -1 when no slot is free, and the stack is then dropped at the
        // trader's feet instead of being added.
        if (getTrader().getInventory().firstEmpty() == -1) {
          getTrader().getLocation().getWorld().dropItem(getTrader().getLocation(), is);
        } else
          getTrader().getInventory().addItem(is);
      }
    }
    for (ItemStack is : playeritems) {
      if (is != null) {
        if (this.player.getInventory().firstEmpty() == -1) {
          this.player.getLocation().getWorld().dropItem(this.player.getLocation(), is);
        } else {
          this.player.getInventory().addItem(is);
        }
      }
    }
    // A zero or negative stake is not deposited, but its entry is still removed, so no old amount
    // carries into a later trade.
    if (TradeListener.tradeMoney.containsKey(this.player.getName())) {
    	int money = TradeListener.tradeMoney.get(this.player.getName());
        if (money > 0) {
		SafeTrading.economyPlugin.depositPlayer(this.player.getName(), money);
        }
        TradeListener.tradeMoney.remove(this.player.getName());
    }
    
    if (TradeListener.tradeMoney.containsKey(getTrader().getName())) {
    	int money = TradeListener.tradeMoney.get(getTrader().getName());
        if (money > 0) {
		SafeTrading.economyPlugin.depositPlayer(getTrader().getName(), money);
        }
        TradeListener.tradeMoney.remove(getTrader().getName());
    }
            
    // requests is keyed by lower-cased names, so these lookups lower-case too; only the cancel
    // path clears them.
    if (TradeListener.requests.containsKey(getTrader().getName().toLowerCase())) {
      TradeListener.requests.remove(getTrader().getName().toLowerCase());
    }

    if (TradeListener.requests.containsKey(this.player.getName().toLowerCase())) {
      TradeListener.requests.remove(this.player.getName().toLowerCase());
    }
    TradeListener.trades.remove(getTrader());
    TradeListener.trades.remove(this.player);
    getTrader().closeInventory();
    this.player.closeInventory();
    getTrader().updateInventory();
    this.player.updateInventory();
    this.player.sendMessage("§cYou´ve canceled the trade.");
    getTrader().sendMessage("§c" + this.player.getName() + " canceled the trade.");
  }

  /**
   * Completion path: getItemsInTradeBoxFromOtherPlayer makes each player collect the partner's
   * box, so the items change hands.
   */
  public void closeTradeWhenFinished() {
    List<ItemStack> traderitems = TradeListener.getItemsInTradeBoxFromOtherPlayer(getTrader());
    List<ItemStack> playeritems = TradeListener.getItemsInTradeBoxFromOtherPlayer(this.player);
    for (ItemStack is : traderitems) {
      if (is != null) {
        if (getTrader().getInventory().firstEmpty() == -1) {
          getTrader().getLocation().getWorld().dropItem(getTrader().getLocation(), is);
        } else
          getTrader().getInventory().addItem(is);
      }
    }
    for (ItemStack is : playeritems) {
      if (is != null) {
        if (this.player.getInventory().firstEmpty() == -1) {
          this.player.getLocation().getWorld().dropItem(this.player.getLocation(), is);
        } else {
          this.player.getInventory().addItem(is);
        }
      }
    }
    // Money is swapped: the amount stored under this.player's name is paid to the trader, and the
    // trader's amount goes to this.player. For example, a stake of 50 from this.player pays the
    // trader 50, and the message reads "50.0" because money is a double.
    if (TradeListener.tradeMoney.containsKey(this.player.getName())) {
    	double money = TradeListener.tradeMoney.get(this.player.getName());
        if (money > 0) {
		SafeTrading.economyPlugin.depositPlayer(getTrader().getName(), money);
		getTrader().sendMessage("§aYou received " + money + " money through trading with " + this.player.getName() + ".");
        }
        TradeListener.tradeMoney.remove(this.player.getName());
    }
    if (TradeListener.tradeMoney.containsKey(getTrader().getName())) {
    	double money = TradeListener.tradeMoney.get(getTrader().getName());
        if (money > 0) {
		SafeTrading.economyPlugin.depositPlayer(this.player.getName(), money);
		this.player.sendMessage("§aYou received " + money + " money through trading with " + getTrader().getName() + ".");
        }
        TradeListener.tradeMoney.remove(getTrader().getName());
    }
    // Unlike closeTrade, this path leaves pending requests in place.
    TradeListener.trades.remove(getTrader());
    TradeListener.trades.remove(this.player);
    getTrader().closeInventory();
    this.player.closeInventory();
    getTrader().updateInventory();
    this.player.updateInventory();
    this.player.sendMessage("§aThe trade successfully ended.");
    getTrader().sendMessage("§aThe trade successfully ended.");
  }

  /**
   * Shutdown path called from onDisable: it makes the same refunds as closeTrade but sends no
   * messages and leaves requests untouched.
   */
  public void closeTradeWhenShutdown() {
    List<ItemStack> traderitems = TradeListener.getItemsInTradeBox(getTrader());
    List<ItemStack> playeritems = TradeListener.getItemsInTradeBox(this.player);
    for (ItemStack is : traderitems) {
      if (is != null) {
        if (getTrader().getInventory().firstEmpty() == -1) {
          getTrader().getLocation().getWorld().dropItem(getTrader().getLocation(), is);
        } else
          getTrader().getInventory().addItem(is);
      }
    }
    for (ItemStack is : playeritems) {
      if (is != null) {
        if (this.player.getInventory().firstEmpty() == -1) {
          this.player.getLocation().getWorld().dropItem(this.player.getLocation(), is);
        } else {
          this.player.getInventory().addItem(is);
        }
      }
    }
    if (TradeListener.tradeMoney.containsKey(this.player.getName())) {
    	int money = TradeListener.tradeMoney.get(this.player.getName());
        if (money > 0) {
		SafeTrading.economyPlugin.depositPlayer(this.player.getName(), money);
        }
        TradeListener.tradeMoney.remove(this.player.getName());
    }
    if (TradeListener.tradeMoney.containsKey(getTrader().getName())) {
    	int money = TradeListener.tradeMoney.get(getTrader().getName());
        if (money > 0) {
		SafeTrading.economyPlugin.depositPlayer(getTrader().getName(), money);
        }
        TradeListener.tradeMoney.remove(getTrader().getName());
    }
    TradeListener.trades.remove(getTrader());
    TradeListener.trades.remove(this.player);
    getTrader().closeInventory();
    this.player.closeInventory();
    getTrader().updateInventory();
    this.player.updateInventory();
  }
}
