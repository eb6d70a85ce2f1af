package me.dalmevan.SafeTrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

/**
 * Edition 003 in the stand-in server: alice (5 diamonds in slot 0, 100 money) asks bob (2 emeralds
 * in slot 0, 50 money). Each has a window: own box left (first offer in 29), the partner's offer
 * mirrored right (first in 35), own wool 36, the partner's 44, cancel 31, money buttons 4/13/22.
 */
public class SafeTradingTest {
	/**
	 * The shortest path to an open trade with both offers placed: after these lines alice's 5
	 * diamonds sit in her box at 29 and bob's 2 emeralds in his.
	 */
	private static final String[] TRADE = { "alice /trade bob", "bob /trade accept alice", "click alice bottom 0", "click bob bottom 0" };
	/**
	 * Resolved against the working directory and shared by every test, which is why start deletes
	 * or rewrites it before each new server.
	 */
	private static final File CONFIG = new File("plugins/SafeTrading/config.yml");
	private Server s;

	/**
	 * The config is written before the server exists, so the plug-in reads it when it is enabled.
	 * A null config leaves no file, and economy false builds the server with no Economy
	 * registered. Each lines array runs after the standard setup and in the order given, so
	 * callers can pass TRADE followed by their own steps.
	 */
	private void start(boolean economy, String config, String[]... lines) throws Exception {
		CONFIG.getParentFile().mkdirs();
		// Removes the file left by an earlier test or shutdown, so a null config really means no
		// file at all.
		CONFIG.delete();
		if (config != null) {
			Files.write(CONFIG.toPath(), config.getBytes("UTF-8"));
		}
		s = new Server(economy);
		s.load(new File("classes"));
		// The shared starting state: both players in world at 0 64 0 (the join default), 5
		// diamonds and 2 emeralds in slot 0, and balances of 100 and 50. Without economy the money
		// lines throw on the null Economy, and run only prints that failure.
		s.run("join alice", "join bob", "give alice DIAMOND 5 0", "give bob EMERALD 2 0", "money alice 100", "money bob 50");
		for (String[] l : lines) {
			s.run(l);
		}
	}

	/**
	 * Gives the whole message list as one string, such as "[§aA, §aB]", so contains matches
	 * anywhere in it while assertEquals must match the full list.
	 */
	private String told(String name) {
		return s.getPlayerExact(name).messages.toString();
	}

	/**
	 * Null when the player has nothing open, which the cancel tests check with assertNull.
	 */
	private Inventory window(String name) {
		return s.getPlayerExact(name).getOpenWindow();
	}

	/**
	 * Throws a NullPointerException on an empty slot, so use it only on slots the plug-in fills
	 * with named items.
	 */
	private String label(String name, int slot) {
		return window(name).getItem(slot).getItemMeta().getDisplayName();
	}

	/**
	 * Sums amounts over storage slots 0 to 35 only, so items still in a trade window or dropped in
	 * the world are not counted; after TRADE, alice's diamond count is 0.
	 */
	private int count(String name, Material m) {
		Inventory inv = s.getPlayerExact(name).getInventory();
		int n = 0;
		for (int i = 0; i < 36; i++) {
			n += inv.getItem(i) != null && inv.getItem(i).getType() == m ? inv.getItem(i).getAmount() : 0;
		}
		return n;
	}

	/**
	 * Throws when the server was built without economy, since getEconomy is then null.
	 */
	private double balance(String name) {
		return s.getEconomy().getBalance(name);
	}

	@Test
	public void enablePrintsVersionAndRegistersTrade() throws Exception {
		// System.out is swapped before start because the plug-in prints while it loads; the
		// finally restores it even if start throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			start(true, null);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").contains("Metrics started"));
		assertTrue(out.toString("UTF-8").contains("Plugin enabled: v.3.0"));
		assertEquals("tradeCmd", s.getPluginManager().getCommand("trade").getExecutor().getClass().getSimpleName());
	}

	@Test
	public void helpShowsVersion() throws Exception {
		start(true, null, new String[] { "alice /trade" });
		assertTrue(told("alice").contains("SafeTrading §cv.3.0"));
		assertTrue(told("alice").contains("/trade reload"));
	}

	@Test
	public void configDefaultsWrittenAndEditsKept() throws Exception {
		// The asserts run after stop has disabled the plug-in: the edited keys keep the given
		// values, and the keys that were absent now hold their defaults.
		start(true, "CancelRange: 5\nBlacklistedWorlds: [nether]\n", new String[] { "stop" });
		String written = new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
		assertTrue(written.contains("CancelRange: 5"));
		assertTrue(written.contains("- nether"));
		assertTrue(written.contains("RangeCancelerEnabled: true"));
		assertTrue(written.contains("BarrierBlock: '160:7'"));
		assertTrue(written.contains("UseEconomy: false"));
	}

	@Test
	public void reloadPicksUpTheEditedFile() throws Exception {
		start(true, null, new String[] { "join carol", "join dave", "carol /trade reload" });
		Files.write(CONFIG.toPath(), "RightClickForTrade: true\n".getBytes("UTF-8"));
		// carol's first reload, made without op, and her right-click before any reload both
		// produce nothing. So she ends with exactly two messages, and dave gets only the request
		// sent after the op reload.
		s.run("rightclick carol dave", "carol /trade reload", "op carol", "carol /trade reload", "rightclick carol dave");
		assertEquals("[§aYou´ve reloaded the config., §aYou´ve sent an trade request to dave.]", told("carol"));
		assertEquals(1, s.getPlayerExact("dave").messages.size());
	}

	@Test
	public void requestIsSentAndChecked() throws Exception {
		// alice ends with three messages: refused for herself, sent to bob, and refused as a
		// duplicate. The size of 3 shows the unknown name "nobody" adds none.
		start(true, null, new String[] { "alice /trade alice", "alice /trade nobody", "alice /trade bob", "alice /trade bob" });
		assertTrue(told("alice").contains("You cannot trade with yourself!"));
		assertTrue(told("alice").contains("You´ve sent an trade request to bob."));
		assertTrue(told("alice").contains("You´ve already sent this player an request."));
		assertEquals(3, s.getPlayerExact("alice").messages.size());
		assertTrue(told("bob").contains("Accept with /trade accept alice"));
	}

	@Test
	public void acceptOpensAWindowForEach() throws Exception {
		start(true, null, new String[] { "alice /trade bob", "bob /trade accept alice" });
		// Each player gets a separate Inventory object. Slot 1 labels the viewer as You and slot 7
		// names the partner.
		assertFalse(window("alice") == window("bob"));
		assertEquals("§6Trading Inventory", window("alice").getName());
		assertEquals("§aYou", label("alice", 1));
		assertEquals("§abob", label("alice", 7));
		assertEquals(Material.STAINED_GLASS_PANE, window("alice").getItem(0).getType());
		assertEquals(7, window("alice").getItem(0).getDurability());
	}

	@Test
	public void acceptErrors() throws Exception {
		// alicebot starts with alice, so once alice quits, a prefix lookup through
		// Server.getPlayer would find alicebot; the test still expects the not-online message.
		start(true, null, new String[] { "join carol", "join alicebot", "bob /trade accept alice", "alice /trade bob", "quit alice", "bob /trade accept alice" });
		assertTrue(told("bob").contains("You don´t have an active request or this player didn´t request a trade."));
		assertTrue(told("bob").contains("This player who requests a trade is not more online."));
		// carol's request to bob stays pending while she accepts dave and enters that trade, so
		// bob's accept hits the currently-trading refusal and opens no window.
		s.run("carol /trade bob", "join dave", "dave /trade carol", "carol /trade accept dave", "bob /trade accept carol");
		assertTrue(told("bob").contains("This player who requested a trade is currently trading."));
		assertNull(window("bob"));
	}

	@Test
	public void offerMovesIntoOwnBoxAndIsMirrored() throws Exception {
		start(true, null, TRADE);
		assertEquals(Material.DIAMOND, window("alice").getItem(29).getType());
		assertEquals(5, window("bob").getItem(35).getAmount());
		assertEquals(Material.EMERALD, window("alice").getItem(35).getType());
		assertEquals(0, count("alice", Material.DIAMOND));
	}

	@Test
	public void itemFromASlotNumberedLikeABoxSlotStaysInTheBox() throws Exception {
		// The apples lie in inventory slot 29, the same number as alice's first box slot. The
		// second click on bottom 29 finds that slot already empty, so box and mirror stay at 3,
		// and closing the window returns all 3.
		start(true, null, new String[] { "give alice APPLE 3 29", "alice /trade bob", "bob /trade accept alice", "click alice bottom 29", "click alice bottom 29" });
		assertEquals(3, window("alice").getItem(29).getAmount());
		assertEquals(3, window("bob").getItem(35).getAmount());
		s.run("close alice");
		assertEquals(3, count("alice", Material.APPLE));
	}

	@Test
	public void takeBackReturnsItAndClearsTheMirror() throws Exception {
		start(true, null, TRADE);
		// Meta but no display name, as on an enchanted item.
		ItemStack diamonds = window("alice").getItem(29);
		// The take-back at box slot 29 must still return this stack.
		diamonds.setItemMeta(diamonds.getItemMeta());
		// Clicking 35, the mirror of bob's emeralds, gives alice nothing, as her emerald count of
		// 0 shows; only her own box slot 29 returns items.
		s.run("click alice top 35", "click alice top 29");
		assertEquals(0, count("alice", Material.EMERALD));
		assertEquals(5, count("alice", Material.DIAMOND));
		assertNull(window("alice").getItem(29));
		assertNull(window("bob").getItem(35));
	}

	@Test
	public void bothReadySwapsTheOffers() throws Exception {
		// Clicking 44, the partner's wool, changes nothing for alice. Her own wool at 36 toggles
		// her state, which bob sees at 44 as durability 5 when she is ready and 14 after the next
		// click.
		start(true, null, TRADE, new String[] { "click alice top 44", "click alice top 36" });
		assertEquals(5, window("bob").getItem(44).getDurability());
		assertEquals("§aalice is Ready", label("bob", 44));
		s.run("click alice top 36");
		assertEquals(14, window("bob").getItem(44).getDurability());
		// alice is ready; bob takes his emeralds back and is ready: alice is unready again.
		s.run("click alice top 36", "click bob top 29", "click bob top 36");
		assertEquals("§calice is Unready", label("bob", 44));
		assertEquals(14, window("alice").getItem(36).getDurability());
		// bob re-offers his emeralds while he is ready, and alice's single click then completes
		// the swap, so re-offering did not clear his readiness.
		s.run("click bob bottom 0", "click alice top 36");
		assertEquals(2, count("alice", Material.EMERALD));
		assertEquals(5, count("bob", Material.DIAMOND));
		assertTrue(told("alice").contains("The trade successfully ended."));
	}

	@Test
	public void finishDropsWhatAFullInventoryCannotHold() throws Exception {
		start(true, null, TRADE);
		// Fills all 36 of bob's storage slots; slot 0 is free again after TRADE moved his emeralds
		// out, so the diamonds he receives cannot fit.
		for (int i = 0; i < 36; i++) {
			s.run("give bob STONE 1 " + i);
		}
		s.run("click bob top 36", "click alice top 36");
		assertEquals(0, count("bob", Material.DIAMOND));
		assertEquals(Material.DIAMOND, s.getWorld("world").dropped.get(0).getType());
	}

	@Test
	public void cancelButtonGivesEachTheirOwnOffer() throws Exception {
		// Slot 31 is the cancel button, and pressing it as the accepted party works the same as
		// for the requester.
		start(true, null, TRADE, new String[] { "click bob top 31" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(2, count("bob", Material.EMERALD));
		assertTrue(told("bob").contains("You´ve canceled the trade."));
		assertTrue(told("alice").contains("bob canceled the trade."));
	}

	@Test
	public void closeDeathDamageAndQuitCancel() throws Exception {
		// Each ending starts a new server via start, so the loop runs four independent trades. In
		// each one, bob's exit returns alice's diamonds and closes her window too.
		for (String end : new String[] { "close bob", "die bob", "damage bob", "quit bob" }) {
			start(true, null, TRADE, new String[] { end });
			assertEquals(end, 5, count("alice", Material.DIAMOND));
			assertTrue(end, told("alice").contains("bob canceled the trade."));
			assertNull(window("alice"));
		}
	}

	@Test
	public void dropIsBlockedAndStrangersCannotClickATradeWindow() throws Exception {
		// The drop happens while alice is trading and is cancelled, so her 5 diamonds stay in slot
		// 0.
		start(true, null, new String[] { "alice /trade bob", "bob /trade accept alice", "drop alice 0", "join carol" });
		assertEquals(5, count("alice", Material.DIAMOND));
		Player carol = s.getPlayerExact("carol");
		// A window with the trade title and size, opened by a player who is not trading, still has
		// its clicks cancelled; so does alice's click on the mirror slot 35.
		carol.openInventory(Bukkit.createInventory(null, 45, "§6Trading Inventory"));
		assertTrue(s.click(carol, "top", 0).isCancelled());
		assertTrue(s.click(s.getPlayerExact("alice"), "top", 35).isCancelled());
	}

	@Test
	public void stopUnwindsOpenTrades() throws Exception {
		// The plug-in is disabled with the trade still open, and each trader gets their own offer
		// back.
		start(true, null, TRADE, new String[] { "stop" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(2, count("bob", Material.EMERALD));
	}

	@Test
	public void denyAcceptByNameAndPermissions() throws Exception {
		// The second deny finds no request from alice. carol's request stays pending so the
		// permission checks below have one to act on.
		start(true, null, new String[] { "join carol", "alice /trade bob", "carol /trade bob", "bob /trade deny alice", "bob /trade deny alice" });
		assertTrue(told("bob").contains("You successfully removed alice from your requestion-list."));
		assertTrue(told("bob").contains("This request cannot be denied, because this player didn´t request a trade."));
		// Each permission is turned off just before the action it guards. Granting accept again
		// then lets bob open the trade, with carol named at slot 7.
		s.run("perm alice SafeTrading.request false", "alice /trade carol", "perm bob SafeTrading.deny false", "bob /trade deny carol",
				"perm bob SafeTrading.accept false", "bob /trade accept carol");
		assertTrue(told("alice").contains("No Permission to request a trade."));
		assertTrue(told("bob").contains("No Permission to deny a request."));
		assertTrue(told("bob").contains("No Permissions to accept a trade."));
		s.run("perm bob SafeTrading.accept true", "bob /trade accept carol");
		assertEquals("§acarol", label("bob", 7));
	}

	@Test
	public void acceptIsRefusedOutOfRange() throws Exception {
		// carol is 10.5 blocks away along x, and the message reports 10, not a rounded-up 11.
		start(true, "CancelRange: 5\n", new String[] { "join carol world 10.5 64 0", "carol /trade bob", "bob /trade accept carol" });
		assertTrue(told("bob").contains("Please get closer to the player who requested a trade. (10 blocks != 5 blocks)"));
		assertNull(window("bob"));
		// dave is in another world, where Location.distance throws, so bob's last message is the
		// closer prompt without any numbers.
		s.run("join dave nether 0 64 0", "dave /trade bob", "bob /trade accept dave");
		assertTrue(told("bob").endsWith(", §cPlease get closer to the player who requested a trade.]"));
		// With the range check off, the same 10.5-block accept opens the window.
		start(true, "CancelRange: 5\nRangeCancelerEnabled: false\n", new String[] { "join carol world 10.5 64 0", "carol /trade bob", "bob /trade accept carol" });
		assertEquals("§acarol", label("bob", 7));
	}

	@Test
	public void rightClickWithAnEmptyHandRequestsAndAccepts() throws Exception {
		// alice holds diamonds in slot 0 and her right-click sends bob nothing. carol has an empty
		// inventory and sends a request, and dave's right-click back on carol accepts it.
		start(true, "RightClickForTrade: true\n", new String[] { "rightclick alice bob", "join carol", "join dave", "rightclick carol dave" });
		assertEquals(0, s.getPlayerExact("bob").messages.size());
		assertTrue(told("dave").contains("carol is requesting you for an trade."));
		s.run("rightclick dave carol");
		assertEquals("§acarol", label("dave", 7));
		assertEquals("§adave", label("carol", 7));
	}

	@Test
	public void teleportIsBlockedWhileTradingUnlessAllowed() throws Exception {
		// The teleport is cancelled while alice is trading, so she stays at the join default of 0
		// 64 0.
		start(true, null, TRADE, new String[] { "tp alice world 5 64 0" });
		assertEquals("world 0.0 64.0 0.0", s.getPlayerExact("alice").getLocation().toString());
		start(true, "CanTpWhileTrade: true\n", TRADE, new String[] { "tp alice world 5 64 0" });
		assertEquals("world 5.0 64.0 0.0", s.getPlayerExact("alice").getLocation().toString());
	}

	@Test
	public void barrierBlockSetsTheFiller() throws Exception {
		// '20' has no data part, so the filler is GLASS (id 20 in Material) with durability 0,
		// named Barrier.
		start(true, "BarrierBlock: '20'\n", new String[] { "alice /trade bob", "bob /trade accept alice" });
		assertEquals(Material.GLASS, window("alice").getItem(0).getType());
		assertEquals(0, window("alice").getItem(0).getDurability());
		assertEquals("§aBarrier", label("alice", 0));
	}

	@Test
	public void moneyStakesAreShownAndPaidToThePartner() throws Exception {
		// Trace: alice's 13 takes 10 of her 100, leaving 90, and shows "Holding 10 gold" to both.
		// bob's 22 is refused with Not enough money on his 50, then his 4 takes 1, leaving 49.
		start(true, "UseEconomy: true\n", TRADE, new String[] { "click alice top 13", "click bob top 22", "click bob top 4" });
		assertEquals(90, balance("alice"), 0);
		assertEquals("§6Holding 10 gold", label("alice", 37));
		assertEquals("§6alice is holding 10 gold", label("bob", 43));
		assertTrue(told("bob").contains("Not enough money!"));
		assertEquals(49, balance("bob"), 0);
		// When the trade completes, each stake goes to the partner: alice 90 + 1 = 91, bob 49 + 10
		// = 59.
		s.run("click alice top 36", "click bob top 36");
		assertEquals(91, balance("alice"), 0);
		assertEquals(59, balance("bob"), 0);
		assertTrue(told("bob").contains("You received 10.0 money through trading with alice."));
	}

	@Test
	public void cancelAndShutdownRefundTheStake() throws Exception {
		for (String end : new String[] { "click alice top 31", "stop" }) {
			// alice presses button 22 and the trade then ends by cancel or by shutdown; either way
			// her balance ends at 100.
			start(true, "UseEconomy: true\n", TRADE, new String[] { "click alice top 22", end });
			assertEquals(end, 100, balance("alice"), 0);
		}
	}

	@Test
	public void economyWithoutProviderDisablesThePlugin() throws Exception {
		// With UseEconomy on and no Economy registered, the plug-in ends up disabled, so /trade is
		// answered as an unknown command.
		start(false, "UseEconomy: true\n", new String[] { "alice /trade" });
		assertFalse(s.getPluginManager().getPlugin("SafeTrading").isEnabled());
		assertTrue(told("alice").contains("Unknown command"));
	}
}
