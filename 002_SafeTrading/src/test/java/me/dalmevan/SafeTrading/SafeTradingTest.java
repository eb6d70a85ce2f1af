/*
 * Runs the second SafeTrading edition end to end. Each test clears the plugin's files under
 * plugins/SafeTrading, may write a config, builds a fresh Server with or without an economy
 * provider, joins alice and bob with items and money, and replays command lines. Tests then read
 * chat through told, window buttons through label, inventories through count, balances through
 * balance and saved YAML through read. That way they check both the in-game effect and what was
 * written.
 */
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
 * Edition 002 in the stand-in server, with its default language file: alice (5 diamonds in slot 0,
 * 100 money) asks bob (2 emeralds in slot 0, 50 money). The windows are laid out as in 003: own box
 * left (first offer in 29), the partner's mirrored right (first in 35), own wool 36, the partner's
 * 44, cancel 31, money buttons 4/13/22.
 */
public class SafeTradingTest {
	/**
	 * Request, accept by name (the accept branch needs exactly two arguments), then both offer
	 * slot 0: alice's diamonds land in her box slot 29, and bob's window mirrors them in 35.
	 */
	private static final String[] TRADE = { "alice /trade bob", "bob /trade accept alice", "click alice bottom 0", "click bob bottom 0" };
	/**
	 * Resolved against the working directory; start, write and read all use it as the plugin's
	 * data folder.
	 */
	private static final File FOLDER = new File("plugins/SafeTrading");
	private Server s;

	/**
	 * Deleting the config, ignore and language files makes the load write fresh defaults. A
	 * non-null config is written first, so those keys are kept and the missing defaults are added
	 * around them.
	 */
	private void start(boolean economy, String config, String[]... lines) throws Exception {
		FOLDER.mkdirs();
		for (String name : new String[] { "config.yml", "ignore.yml", "lang.yml", "lang/default.yml" }) {
			new File(FOLDER, name).delete();
		}
		if (config != null) {
			write("config.yml", config);
		}
		restart(economy, lines);
	}

	/**
	 * Unlike start, this keeps the files on disk, so a test can edit what the previous run wrote
	 * and load again.
	 */
	private void restart(boolean economy, String[]... lines) throws Exception {
		// economy decides whether the new Server offers an economy provider;
		// economyWithoutProviderDisablesThePlugin passes false to get none.
		s = new Server(economy);
		s.load(new File("classes"));
		s.run("join alice", "join bob", "give alice DIAMOND 5 0", "give bob EMERALD 2 0", "money alice 100", "money bob 50");
		for (String[] l : lines) {
			s.run(l);
		}
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(FOLDER, name).toPath(), text.getBytes("UTF-8"));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(FOLDER, name).toPath()), "UTF-8");
	}

	private String told(String name) {
		return s.getPlayerExact(name).messages.toString();
	}

	private Inventory window(String name) {
		return s.getPlayerExact(name).getOpenWindow();
	}

	/**
	 * Display name of a window button; an empty slot or a missing meta fails the test with an
	 * exception.
	 */
	private String label(String name, int slot) {
		return window(name).getItem(slot).getItemMeta().getDisplayName();
	}

	private int count(String name, Material m) {
		Inventory inv = s.getPlayerExact(name).getInventory();
		int n = 0;
		for (int i = 0; i < 36; i++) {
			n += inv.getItem(i) != null && inv.getItem(i).getType() == m ? inv.getItem(i).getAmount() : 0;
		}
		return n;
	}

	private double balance(String name) {
		return s.getEconomy().getBalance(name);
	}

	@Test
	public void enablePrintsVersionAndRegistersTrade() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Capturing starts before start so the enable lines are recorded; finally restores
		// System.out even if loading fails.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			start(true, null);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").contains("Metrics started"));
		assertTrue(out.toString("UTF-8").contains("Plugin enabled: v.2.0"));
		assertEquals("tradeCmd", s.getPluginManager().getCommand("trade").getExecutor().getClass().getSimpleName());
	}

	@Test
	public void helpShowsVersionAndIgnoreCommands() throws Exception {
		start(true, null, new String[] { "alice /trade" });
		assertTrue(told("alice").contains("SafeTrading §cv.2.0"));
		assertTrue(told("alice").contains("/trade ignore <player>"));
		assertTrue(told("alice").contains("/trade unignore <player>"));
		assertTrue(told("alice").contains("/trade ignoring"));
	}

	@Test
	public void configDefaultsWrittenEditsKeptAndReload() throws Exception {
		// The written file keeps the given DelayToNextRequest: 3 and gains defaults it lacked,
		// such as EnableRequestTimer and the world2 entry. alice lacks the reload permission,
		// while op lets bob reload.
		start(true, "DelayToNextRequest: 3\n", new String[] { "alice /trade reload", "op bob", "bob /trade reload" });
		String written = read("config.yml");
		assertTrue(written.contains("DelayToNextRequest: 3"));
		assertTrue(written.contains("EnableRequestTimer: false"));
		assertTrue(written.contains("- world2"));
		assertTrue(told("alice").contains("§cYou dont have the permissions to do that."));
		assertTrue(told("bob").contains("§cYouve reloaded the config successful."));
	}

	@Test
	public void languageFileWrittenAndEditsShownAfterRestart() throws Exception {
		// Stopping first leaves the written language files on disk for the test to read and edit.
		start(true, null, new String[] { "stop" });
		assertTrue(read("lang.yml").contains("LanguagePath: plugins/SafeTrading/lang"));
		String lang = read("lang/default.yml");
		assertTrue(lang.startsWith("# this is the default language file\n"));
		// An older file, without the in_delay text, gets it added and keeps its edit.
		write("lang/default.yml", lang.replace("Youve sent player a trade request.", "Request to player sent!").replaceAll("in_delay: .*\n", ""));
		// restart keeps the edited file, so the new wording must appear with bob in place of
		// player, and the missing in_delay entry must be written back.
		restart(true, new String[] { "alice /trade bob" });
		assertEquals("[§aRequest to bob sent!]", told("alice"));
		assertTrue(read("lang/default.yml").contains("in_delay: '&cWait a few seconds."));
		assertEquals("[§aalice asks you to trade. Type /trade accept alice to trade with him.]", told("bob"));
	}

	@Test
	public void requestIsSentAndChecked() throws Exception {
		// No player is named exactly "nobody", so tradeCmd's request branch is skipped and sends
		// nothing. The second request to bob finds alice already in his list and gets the
		// already-sent reply, for three messages in all.
		start(true, null, new String[] { "alice /trade alice", "alice /trade nobody", "alice /trade bob", "alice /trade bob" });
		assertEquals("[§cYou can not trade with yourself., §aYouve sent bob a trade request., §cYou already sent a request to this player.]", told("alice"));
	}

	@Test
	public void acceptOpensAWindowForEach() throws Exception {
		start(true, null, new String[] { "alice /trade bob", "bob /trade accept alice" });
		// Each player gets a separate Inventory labelled from their own view: slot 1 is the
		// viewer, slot 7 the partner, slot 44 the partner's state.
		assertFalse(window("alice") == window("bob"));
		assertEquals("§6TradeInventory", window("alice").getName());
		assertEquals("§aYou", label("alice", 1));
		assertEquals("§abob", label("alice", 7));
		assertEquals("§cbob is Unready", label("alice", 44));
	}

	@Test
	public void acceptErrors() throws Exception {
		start(true, null, new String[] { "join carol", "join alicebot", "bob /trade accept alice", "alice /trade bob", "quit alice", "bob /trade accept alice" });
		assertTrue(told("bob").contains("§cTheres no request available."));
		assertTrue(told("bob").contains("§cThis player is not more online."));
		// carol accepts dave first, so when bob accepts carol she is already trading; tradeCmd
		// also drops bob's request list, and his window stays null.
		s.run("carol /trade bob", "join dave", "dave /trade carol", "carol /trade accept dave", "bob /trade accept carol");
		assertTrue(told("bob").contains("§cYou cannot trade with this player. Hes currently trading."));
		assertNull(window("bob"));
	}

	@Test
	public void offerMovesIntoOwnBoxAndIsMirrored() throws Exception {
		start(true, null, TRADE);
		// alice's own box slot 29 holds her diamonds, and bob's window shows the same stack in its
		// mirrored slot 35.
		assertEquals(Material.DIAMOND, window("alice").getItem(29).getType());
		assertEquals(5, window("bob").getItem(35).getAmount());
		assertEquals(0, count("alice", Material.DIAMOND));
	}

	@Test
	public void itemFromASlotNumberedLikeABoxSlotStaysInTheBox() throws Exception {
		// The second click on the now empty inventory slot 29 must not pull the apples back out,
		// although box slot 29 has the same number.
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
		diamonds.setItemMeta(diamonds.getItemMeta());
		// Clicking slot 35, bob's mirrored offer, gives alice nothing; clicking her own 29 returns
		// the diamonds and empties bob's mirror.
		s.run("click alice top 35", "click alice top 29");
		assertEquals(0, count("alice", Material.EMERALD));
		assertEquals(5, count("alice", Material.DIAMOND));
		assertNull(window("bob").getItem(35));
	}

	@Test
	public void bothReadySwapsTheOffers() throws Exception {
		// Button 36 toggles alice's own state, shown as Ready on her window and on bob's 44; a
		// second click makes her unready.
		start(true, null, TRADE, new String[] { "click alice top 44", "click alice top 36" });
		assertEquals("§aalice is Ready", label("bob", 44));
		assertEquals("§aYou are Ready", label("alice", 36));
		s.run("click alice top 36");
		assertEquals("§calice is Unready", label("bob", 44));
		// alice is ready; bob takes his emeralds back and is ready: alice is unready again.
		s.run("click alice top 36", "click bob top 29", "click bob top 36");
		assertEquals("§calice is Unready", label("bob", 44));
		assertEquals("§cYou are not Ready", label("alice", 36));
		// alice's single click ends the trade, so bob stayed ready while re-offering his emeralds.
		s.run("click bob bottom 0", "click alice top 36");
		assertEquals(2, count("alice", Material.EMERALD));
		assertEquals(5, count("bob", Material.DIAMOND));
		assertTrue(told("alice").endsWith(", §aThe trade ended successful.]"));
	}

	@Test
	public void finishDropsWhatAFullInventoryCannotHold() throws Exception {
		start(true, null, TRADE);
		// With all 36 of bob's slots full, firstEmpty in closeTradeWhenFinished returns -1, and
		// the diamonds are dropped at his location.
		for (int i = 0; i < 36; i++) {
			s.run("give bob STONE 1 " + i);
		}
		s.run("click bob top 36", "click alice top 36");
		assertEquals(Material.DIAMOND, s.getWorld("world").dropped.get(0).getType());
	}

	@Test
	public void cancelButtonGivesEachTheirOwnOffer() throws Exception {
		// Slot 31 is the cancel button: closeTrade returns each box to its owner, and both players
		// get the same text.
		start(true, null, TRADE, new String[] { "click bob top 31" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(2, count("bob", Material.EMERALD));
		assertTrue(told("alice").endsWith(", §cThe trade was canceled.]"));
		assertTrue(told("bob").endsWith(", §cThe trade was canceled.]"));
	}

	@Test
	public void closeDeathDamageAndQuitCancel() throws Exception {
		for (String end : new String[] { "close bob", "die bob", "damage bob", "quit bob" }) {
			// Each case restarts from fresh files and a new server.
			start(true, null, TRADE, new String[] { end });
			assertEquals(end, 5, count("alice", Material.DIAMOND));
			assertTrue(end, told("alice").contains("The trade was canceled."));
			assertNull(window("alice"));
		}
	}

	@Test
	public void dropIsBlockedAndStrangersCannotClickATradeWindow() throws Exception {
		start(true, null, new String[] { "alice /trade bob", "bob /trade accept alice", "drop alice 0", "join carol" });
		assertEquals(5, count("alice", Material.DIAMOND));
		Player carol = s.getPlayerExact("carol");
		// A 45-slot window with the trade title, opened outside any trade, still has its clicks
		// cancelled.
		carol.openInventory(Bukkit.createInventory(null, 45, "§6TradeInventory"));
		assertTrue(s.click(carol, "top", 0).isCancelled());
		assertTrue(s.click(s.getPlayerExact("alice"), "top", 35).isCancelled());
	}

	@Test
	public void stopUnwindsOpenTrades() throws Exception {
		start(true, null, TRADE, new String[] { "stop" });
		assertEquals(5, count("alice", Material.DIAMOND));
		assertEquals(2, count("bob", Material.EMERALD));
	}

	@Test
	public void denyAcceptByNameAndPermissions() throws Exception {
		// Denying alice leaves carol in bob's list, and the later accept of carol uses that entry;
		// the second deny finds alice already gone.
		start(true, null, new String[] { "join carol", "alice /trade bob", "carol /trade bob", "bob /trade deny alice", "bob /trade deny alice" });
		assertTrue(told("bob").contains("§aYouve successfully removed alice from your requestion list."));
		assertTrue(told("bob").contains("§cTheres no request available."));
		// With the request or accept permission removed, each command answers with the
		// no-permission text.
		s.run("perm alice SafeTrading.request false", "alice /trade carol", "perm bob SafeTrading.accept false", "bob /trade accept carol");
		assertTrue(told("alice").contains("§cYou dont have the permissions to do that."));
		assertTrue(told("bob").contains("§cYou dont have the permissions to do that."));
		s.run("perm bob SafeTrading.accept true", "bob /trade accept carol");
		assertEquals("§acarol", label("bob", 7));
	}

	@Test
	public void acceptIsRefusedOutOfRange() throws Exception {
		// carol joins at x 10, farther from bob than the configured range of 5, so accept is
		// refused. dave, in another world, is refused by the world comparison before any distance
		// is measured.
		start(true, "CancelRange: 5\n", new String[] { "join carol world 10 64 0", "carol /trade bob", "bob /trade accept carol" });
		assertTrue(told("bob").contains("§cYou are too far away from this player. Get nearbier."));
		assertNull(window("bob"));
		s.run("join dave nether 0 64 0", "dave /trade bob", "bob /trade accept dave");
		assertTrue(told("bob").endsWith(", §cYou are too far away from this player. Get nearbier.]"));
	}

	@Test
	public void rightClickRequestsAndAcceptsUnlessIgnored() throws Exception {
		// With RightClickForTrade set, carol's right-click on dave sends a request and dave's
		// right-click back accepts it, while alice's right-click leaves bob with no message.
		start(true, "RightClickForTrade: true\n", new String[] { "join carol", "join dave", "rightclick alice bob", "rightclick carol dave" });
		assertEquals(0, s.getPlayerExact("bob").messages.size());
		assertTrue(told("dave").contains("§acarol asks you to trade."));
		s.run("rightclick dave carol");
		assertEquals("§acarol", label("dave", 7));
		// erin ignoring finn, and finn ignoring everybody, both stop finn's right-click requests:
		// erin keeps only her ignore confirmation and dave only carol's request.
		s.run("join erin", "join finn", "erin /trade ignore finn", "rightclick finn erin", "finn /trade ignoring", "rightclick finn dave");
		assertTrue(told("finn").contains("§cThis player ignored you. You cannot send him requests, until he unblocks you."));
		assertEquals(1, s.getPlayerExact("erin").messages.size());
		assertEquals(1, s.getPlayerExact("dave").messages.size());
	}

	@Test
	public void teleportIsBlockedWhileTradingUnlessAllowed() throws Exception {
		// Without CanTpWhileTrade, alice stays at her join point.
		start(true, null, TRADE, new String[] { "tp alice world 5 64 0" });
		assertEquals("world 0.0 64.0 0.0", s.getPlayerExact("alice").getLocation().toString());
		start(true, "CanTpWhileTrade: true\n", TRADE, new String[] { "tp alice world 5 64 0" });
		assertEquals("world 5.0 64.0 0.0", s.getPlayerExact("alice").getLocation().toString());
	}

	@Test
	public void barrierBlockSetsTheFiller() throws Exception {
		// The BarrierBlock value chooses the filler item shown in slot 0, named Barrier.
		start(true, "BarrierBlock: '35:4'\n", new String[] { "alice /trade bob", "bob /trade accept alice" });
		assertEquals(Material.WOOL, window("alice").getItem(0).getType());
		assertEquals(4, window("alice").getItem(0).getDurability());
		assertEquals("§aBarrier", label("alice", 0));
	}

	@Test
	public void moneyStakesAreShownAndPaidToThePartner() throws Exception {
		// Button 13 stakes 10 and button 22 stakes 1, and bob's click on 4 asks for more than his
		// remaining 49, so it is refused. Finishing pays each stake to the partner: alice 100 - 10
		// + 1 = 91, bob 50 - 1 + 10 = 59.
		start(true, "UseEconomy: true\n", TRADE, new String[] { "click alice top 13", "click bob top 22", "click bob top 4" });
		assertEquals(90, balance("alice"), 0);
		assertEquals("§6You are 10 money holding", label("alice", 37));
		assertEquals("§6alice is holding 10 money", label("bob", 43));
		assertTrue(told("bob").contains("§cYou dont have enough money."));
		s.run("click alice top 36", "click bob top 36");
		assertEquals(91, balance("alice"), 0);
		assertEquals(59, balance("bob"), 0);
		assertTrue(told("bob").contains("§aYou received money 10 through trading."));
		assertTrue(told("alice").contains("§aYou received money 1 through trading."));
	}

	@Test
	public void cancelAndShutdownRefundTheStake() throws Exception {
		for (String end : new String[] { "click alice top 31", "stop" }) {
			// alice stakes 1 with button 22, and both cancel and stop must refund it, bringing her
			// back to 100.
			start(true, "UseEconomy: true\n", TRADE, new String[] { "click alice top 22", end });
			assertEquals(end, 100, balance("alice"), 0);
		}
	}

	@Test
	public void economyWithoutProviderDisablesThePlugin() throws Exception {
		// With UseEconomy set and no provider, the plugin disables itself, and /trade is then an
		// unknown command.
		start(false, "UseEconomy: true\n", new String[] { "alice /trade" });
		assertFalse(s.getPluginManager().getPlugin("SafeTrading").isEnabled());
		assertTrue(told("alice").contains("Unknown command"));
	}

	@Test
	public void ignoreUnignoreAndIgnoringAreStoredAndBlockRequests() throws Exception {
		// Ignoring oneself is refused early; Alice is stored in lower case, so the next ignore of
		// alice finds it already listed.
		start(true, null, new String[] { "bob /trade ignore bob", "bob /trade ignore Alice", "bob /trade ignore alice", "alice /trade bob" });
		assertEquals("[§cYou cannot ignore yourself., §aYou added this player to your ignore list., §cYou are already ignoring this player.]", told("bob"));
		assertTrue(told("alice").contains("§cThis player ignored you. You cannot send him requests, until he unblocks you."));
		assertTrue(read("ignore.yml").contains("bob:\n- alice\n"));
		// tradeCmd checks the target's ignoring before the sender's, so bob, who ignores
		// everybody, gets the other-player text when asking alice, who does too.
		s.run("bob /trade unignore alice", "alice /trade ignoring", "alice /trade bob", "bob /trade ignoring", "bob /trade alice");
		assertTrue(read("ignore.yml").contains("alice: true"));
		assertTrue(told("alice").contains("§cYou can now trade with nobody. /trade ignoring to enable."));
		assertTrue(told("bob").contains("§aThis player ignores everybody actually. Nobody can trade with him."));
		// Toggling ignoring a second time stores false for both, so alice's request goes through.
		s.run("alice /trade ignoring", "bob /trade ignoring", "alice /trade bob");
		assertTrue(told("alice").contains("§aYou can now trade with everybody. /trade ignoring to disable"));
		assertTrue(told("alice").contains("§aYouve sent bob a trade request."));
	}

	@Test
	public void aSecondRequestWithinTheDelayIsRefused() throws Exception {
		// Within the 1-second delay the second request is refused even though the target differs;
		// carol hears nothing until the sleep passes the delay.
		start(true, "EnableRequestTimer: true\nDelayToNextRequest: 1\n", new String[] { "join carol", "alice /trade bob", "alice /trade carol" });
		assertTrue(told("alice").contains("§cWait a few seconds. You sent already recently a trade request."));
		assertEquals(0, s.getPlayerExact("carol").messages.size());
		Thread.sleep(1500);
		s.run("alice /trade carol");
		assertEquals(1, s.getPlayerExact("carol").messages.size());
	}

	@Test
	public void noRequestOrAcceptInABlacklistedWorld() throws Exception {
		// dave, in the blacklisted world2, is refused for both his request and his accept. alice's
		// request from world still reaches him because only the sender's world is checked, and the
		// replace drops that request text so only the two refusals remain.
		start(true, "EnableBlacklistingWorlds: true\n", new String[] { "join dave world2 0 64 0", "dave /trade alice", "alice /trade dave", "dave /trade accept alice" });
		assertEquals("[§cTrading is not allowed in this world., §cTrading is not allowed in this world.]", told("dave").replace("§aalice asks you to trade. Type /trade accept alice to trade with him., ", ""));
		assertNull(window("dave"));
	}
}
