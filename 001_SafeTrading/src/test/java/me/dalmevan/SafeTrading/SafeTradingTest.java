/*
 * Runs the first SafeTrading edition end to end in JUnit. Each test builds a fresh Server, loads
 * the plugin classes from the classes folder, joins alice and bob with their starting items, and
 * then replays scripted command lines. The checks look at chat, at the one window both players
 * share, and at inventories. Slot numbers follow the box layout in the class javadoc, and players
 * are always looked up by exact name.
 */
package me.dalmevan.SafeTrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

/**
 * Edition 001 in the stand-in server: alice (5 diamonds in slot 0) asks bob (2 emeralds in slot 0);
 * bob accepts and so owns the left box (slots 9-29, wool 13), alice the right (15-35, wool 31).
 */
public class SafeTradingTest {
	/**
	 * A full opening: request, accept, then each player clicks slot 0 of their own inventory,
	 * which puts alice's 5 diamonds in window slot 35 and bob's 2 emeralds in slot 29.
	 */
	private static final String[] TRADE = { "alice /trade bob", "bob /trade accept", "click alice bottom 0", "click bob bottom 0" };
	private Server s;

	/**
	 * Every call replaces s, so tests that start several times in a loop never share a server;
	 * each varargs array runs as one batch after the common setup.
	 */
	private void start(String[]... lines) throws Exception {
		s = new Server(true);
		s.load(new File("classes"));
		s.run("join alice", "join bob", "give alice DIAMOND 5 0", "give bob EMERALD 2 0");
		for (String[] l : lines) {
			s.run(l);
		}
	}

	private String told(String name) {
		// The list's toString joins every message received so far, so checks use contains on that
		// text.
		return s.getPlayerExact(name).messages.toString();
	}

	private int count(Player p, Material m) {
		int n = 0;
		// Only slots 0 to 35 are summed, so items sitting in the trade window or dropped in the
		// world are not counted.
		for (int i = 0; i < 36; i++) {
			n += p.getInventory().getItem(i) != null && p.getInventory().getItem(i).getType() == m ? p.getInventory().getItem(i).getAmount() : 0;
		}
		return n;
	}

	private int count(String name, Material m) {
		return count(s.getPlayerExact(name), m);
	}

	@Test
	public void enableRegistersCommandAndPrintsVersion() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped before start so the enable output is captured; the finally
		// restores it even if loading throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			start();
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").contains("Metrics started"));
		assertTrue(out.toString("UTF-8").contains("Plugin enabled: v.1.0"));
		assertEquals("tradeCmd", s.getPluginManager().getCommand("trade").getExecutor().getClass().getSimpleName());
	}

	@Test
	public void tradeAloneShowsHelpWithVersion() throws Exception {
		start(new String[] { "alice /trade" });
		assertTrue(told("alice").contains("SafeTrading §cv.1.0"));
		assertTrue(told("alice").contains("/trade accept"));
	}

	@Test
	public void requestIsSentAndChecked() throws Exception {
		start(new String[] { "alice /trade alice", "alice /trade nobody", "alice /trade bob" });
		assertTrue(told("alice").contains("You cannot trade with yourself!"));
		// Three commands (self as target, an unknown name, a real request) leave exactly three
		// messages for alice.
		assertEquals(3, s.getPlayerExact("alice").messages.size());
		assertTrue(told("bob").contains("alice is requesting you for an trade."));
	}

	@Test
	public void acceptOpensOneWindowForBoth() throws Exception {
		start(new String[] { "alice /trade bob", "bob /trade accept" });
		assertTrue(s.getPlayerExact("alice").getOpenWindow() == s.getPlayerExact("bob").getOpenWindow());
		assertEquals("§6Trading Inventory", s.getPlayerExact("bob").getOpenWindow().getName());
	}

	@Test
	public void acceptErrors() throws Exception {
		// alicebot is still online when alice quits, yet bob is told the requester is gone, so
		// accept does not fall back to a name that merely begins with alice.
		start(new String[] { "join carol", "join alicebot", "bob /trade accept", "alice /trade bob", "quit alice", "bob /trade accept" });
		assertTrue(told("bob").contains("You don´t have an active request."));
		assertTrue(told("bob").contains("This player who requests a trade is not more online."));
		// carol accepts dave before bob accepts carol, so carol is already trading and bob's
		// window stays closed.
		s.run("carol /trade bob", "join dave", "dave /trade carol", "carol /trade accept", "bob /trade accept");
		assertTrue(told("bob").contains("This player who requested a trade is currently trading."));
		assertEquals(null, s.getPlayerExact("bob").getOpenWindow());
	}

	@Test
	public void offeredItemMovesIntoOwnBox() throws Exception {
		start(TRADE);
		assertEquals(Material.EMERALD, s.getPlayerExact("bob").getOpenWindow().getItem(29).getType());
		assertEquals(5, s.getPlayerExact("bob").getOpenWindow().getItem(35).getAmount());
		assertEquals(0, count("alice", Material.DIAMOND));
	}

	@Test
	public void itemFromASlotNumberedLikeABoxSlotStaysInTheBox() throws Exception {
		// The first click moves the apples from inventory slot 29 into box slot 29; the second
		// click finds that inventory slot empty and must not pull the apples back out of the box.
		start(new String[] { "give bob APPLE 3 29", "alice /trade bob", "bob /trade accept", "click bob bottom 29", "click bob bottom 29" });
		assertEquals(3, s.getPlayerExact("bob").getOpenWindow().getItem(29).getAmount());
		s.run("close bob");
		assertEquals(3, count("bob", Material.APPLE));
	}

	@Test
	public void clickOnOwnBoxSlotTakesItBack() throws Exception {
		start(TRADE);
		// Meta but no display name, as on an enchanted item.
		ItemStack emeralds = s.getPlayerExact("bob").getOpenWindow().getItem(29);
		emeralds.setItemMeta(emeralds.getItemMeta());
		// alice clicks bob's box first and must get nothing; only bob's own click returns the
		// emeralds.
		s.run("click alice top 29", "click bob top 29");
		assertEquals(0, count("alice", Material.EMERALD));
		assertEquals(2, count("bob", Material.EMERALD));
		assertEquals(null, s.getPlayerExact("bob").getOpenWindow().getItem(29));
	}

	@Test
	public void bothReadySwapsTheBoxes() throws Exception {
		// Only bob owns wool 13: after his click it shows durability 5, and it shows 14 once he is
		// unready again below.
		start(TRADE, new String[] { "click alice top 13", "click bob top 13" });
		Inventory window = s.getPlayerExact("bob").getOpenWindow();
		assertEquals(5, window.getItem(13).getDurability());
		// alice takes her diamonds back: bob is unready again.
		s.run("click alice top 35", "click alice top 31");
		assertEquals(14, window.getItem(13).getDurability());
		// alice re-offers and clicks her wool 31 twice, and bob's click on 13 then completes the
		// swap.
		s.run("click alice bottom 0", "click alice top 31", "click alice top 31", "click bob top 13");
		assertEquals(2, count("alice", Material.EMERALD));
		assertEquals(5, count("bob", Material.DIAMOND));
		assertTrue(told("bob").contains("The trade successfully ended."));
		// bob cannot set the wool of bobby, whose name starts with his.
		s.run("join bobby", "bobby /trade bob", "bob /trade accept", "click bob top 31");
		assertEquals(14, s.getPlayerExact("bob").getOpenWindow().getItem(31).getDurability());
	}

	@Test
	public void finishDropsWhatAFullInventoryCannotHold() throws Exception {
		start(TRADE);
		// With all 36 of bob's slots holding stone, the diamonds cannot enter his inventory and
		// become the world's first dropped item.
		for (int i = 0; i < 36; i++) {
			s.run("give bob STONE 1 " + i);
		}
		s.run("click bob top 13", "click alice top 31");
		assertEquals(0, count("bob", Material.DIAMOND));
		assertEquals(Material.DIAMOND, s.getWorld("world").dropped.get(0).getType());
	}

	@Test
	public void cancelButtonGivesEachTheirOwnBox() throws Exception {
		start(TRADE, new String[] { "click alice top 4" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(2, count("bob", Material.EMERALD));
		assertTrue(told("alice").contains("You´ve canceled the trade."));
		assertTrue(told("bob").contains("alice canceled the trade."));
	}

	@Test
	public void closeDeathDamageAndQuitCancel() throws Exception {
		// Each end event starts a new server; the assertion message names the failing case.
		for (String end : new String[] { "close bob", "die bob", "damage bob", "quit bob" }) {
			start(TRADE, new String[] { end });
			assertEquals(end, 5, count("alice", Material.DIAMOND));
			assertTrue(end, told("alice").contains("bob canceled the trade."));
			assertEquals(null, s.getPlayerExact("alice").getOpenWindow());
		}
	}

	@Test
	public void dropIsBlockedAndStrangersCannotClickATradeWindow() throws Exception {
		start(new String[] { "alice /trade bob", "bob /trade accept", "drop alice 0", "join carol", "give carol APPLE 1 0", "drop carol 0" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(0, count("carol", Material.APPLE));
		Player carol = s.getPlayerExact("carol");
		// carol has no trade window open, so her click is left alone.
		assertFalse(s.click(carol, "bottom", 0).isCancelled());
		assertTrue(s.click(s.getPlayerExact("alice"), "top", 35).isCancelled());
		// A 45-slot window with the trade title, opened outside any trade, still has its clicks
		// cancelled.
		carol.openInventory(Bukkit.createInventory(null, 45, "§6Trading Inventory"));
		assertTrue(s.click(carol, "top", 0).isCancelled());
	}

	@Test
	public void stopUnwindsOpenTrades() throws Exception {
		// Stopping the server returns both boxes without the cancel message.
		start(TRADE, new String[] { "stop" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(2, count("bob", Material.EMERALD));
		assertFalse(told("alice").contains("canceled"));
	}
}
