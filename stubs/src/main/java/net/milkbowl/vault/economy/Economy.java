package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Vault's Economy (not served by any registry here), and at once the economy
 * provider that the stand-in server registers: balances kept in memory, by player name.
 */
public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public double getBalance(String player) {
		Double balance = balances.get(player.toLowerCase());
		return balance == null ? 0 : balance;
	}

	public EconomyResponse withdrawPlayer(String player, double amount) {
		double balance = getBalance(player);
		if (balance < amount) {
			return new EconomyResponse(false);
		}
		balances.put(player.toLowerCase(), balance - amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse depositPlayer(String player, double amount) {
		balances.put(player.toLowerCase(), getBalance(player) + amount);
		return new EconomyResponse(true);
	}
}
