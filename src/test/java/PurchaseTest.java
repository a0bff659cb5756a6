/*
 * Checks the purchase gate before a new war and the counter store behind it. While unpaid, sending
 * fails on screen 120; retrying fails again, and neither the counter nor the "SG" record store is
 * written. Once paid, starting a campaign sends as many times as frameLimit says. The count is
 * persisted, and the map then opens on the player's city.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class PurchaseTest {
	@Test(timeout = 120000)
	public void newWarFailsUnpaidThenSendsAndOpensTheMapOncePaid() throws Exception {
		GameDriver.toMainMenu();
		GameEngine.setPaid(false);
		GameDriver.press(GameDriver.KEY5);
		GameDriver.waitFor("the send failure", () -> GameDriver.num("screenState") == 120, 5000);
		assertTrue(GameDriver.shown().contains("发送失败"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the retry to fail", () -> GameDriver.num("screenState") == 120, 5000);
		// Counter count 0 and no "SG" store together prove no failed send was recorded.
		assertEquals(0, ((CounterRecordStore) GameDriver.get("saveRecord")).count);
		try {
			RecordStore.openRecordStore("SG", false);
			fail("an unpaid send wrote the SG store");
		} catch (RecordStoreNotFoundException expected) {
		}
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the main menu", () -> GameDriver.num("screenState") == 1 && GameDriver.num("subState") == 0, 5000);

		GameDriver.startCampaign(1);
		int sends = GameDriver.num("frameLimit");
		// Two sends match the two four-character entries in the settings text checked in
		// TextResourceTest.
		assertEquals(2, sends);
		assertEquals(sends, ((CounterRecordStore) GameDriver.get("saveRecord")).count);
		RecordStore store = RecordStore.openRecordStore("SG", false);
		// The first byte of record 1 holds the count.
		assertEquals(sends, store.getRecord(1)[0]);
		store.closeRecordStore();
		assertEquals(2, GameDriver.num("selectedCity"));
		List<String> shown = GameDriver.shown();
		assertTrue(shown.toString(), shown.contains("并州"));
		assertTrue(shown.toString(), shown.contains("189年3月"));
	}

	@Test(timeout = 60000)
	public void counterReachesItsLimitOnTheLimitthCallAndKeepsTheCount() throws Exception {
		GameDriver.start();
		CounterRecordStore counter = new CounterRecordStore("CounterTest", (byte) 3, (byte) 1);
		// With a limit of 3, the first two increments return false and the third returns true.
		assertFalse(counter.incrementAndCheck());
		assertFalse(counter.incrementAndCheck());
		assertTrue(counter.incrementAndCheck());
		RecordStore store = RecordStore.openRecordStore("CounterTest", false);
		// The count is kept in a single record that is rewritten in place, not one record per
		// call.
		assertEquals(1, store.getNumRecords());
		assertEquals(3, store.getRecord(1)[0]);
		store.closeRecordStore();
	}
}
