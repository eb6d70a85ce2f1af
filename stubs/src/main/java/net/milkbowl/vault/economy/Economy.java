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
		if (amount < 0 || balance < amount) {
			return new EconomyResponse(amount, balance, false);
		}
		balances.put(player.toLowerCase(), balance - amount);
		return new EconomyResponse(amount, balance - amount, true);
	}

	public EconomyResponse depositPlayer(String player, double amount) {
		double balance = getBalance(player);
		if (amount < 0) {
			return new EconomyResponse(amount, balance, false);
		}
		balances.put(player.toLowerCase(), balance + amount);
		return new EconomyResponse(amount, balance + amount, true);
	}
}
