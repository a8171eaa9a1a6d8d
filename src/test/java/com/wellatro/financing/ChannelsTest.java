/*
 * Robolectric tests of channel subscription: the right menu's recommendations, channel and keyword
 * search, reordering and deleting in the left menu's edit mode, keyword editing and unsubscribing
 * on the channel edit screen, the more-topics tabs, and the rules of Channel and ChannelCache.
 * Helpers compare channel names in three places: the guest user's channels in the stub server, the
 * app's ChannelCache, and the rows that a list's adapter draws. Requests the app sent are read
 * back from the server's log, and the last body of an API is parsed with lastBody. Most UI tests
 * start from the sidebar home and use runUntil to wait for asynchronous requests to settle.
 */
package com.wellatro.financing;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.wellatro.financing.ui.channel.ChannelEditActivity;
import com.wellatro.financing.ui.channel.ChannelKeywordAddActivity;
import com.wellatro.financing.ui.lists.ContentListActivity;
import com.wellatro.financing.ui.search.SearchChannelActivity;
import com.wellatro.financing.ui.sidebar.MoreTopicsActivity;
import com.wellatro.financing.ui.sidebar.SidebarHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;
import unnamed.AppState;
import unnamed.Channel;
import unnamed.ChannelCache;
import unnamed.Word;

@RunWith(AppTestRunner.class)
public class ChannelsTest {
	private final AppHost host = new AppHost();

	private static StubServer server() {
		return AppTestRunner.server;
	}

	private SidebarHomeActivity home() {
		host.toHome();
		return host.find(SidebarHomeActivity.class);
	}

	private static Store.User guest() {
		// The guest is the first user whose name starts with HG_; null if there is none.
		for (Store.User u : server().state().users.values())
			if (u.username.startsWith("HG_"))
				return u;
		return null;
	}

	private static List<String> serverChannels() {
		// Maps the guest's channel ids to names in the server's order while holding the state
		// lock; it fails if no guest exists.
		synchronized (server().state()) {
			List<String> out = new ArrayList<String>();
			for (String id : guest().channels)
				out.add(server().state().channels.get(id).name);
			return out;
		}
	}

	private static List<String> cached() {
		List<String> out = new ArrayList<String>();
		for (Object c : AppState.getInstance().getChannelCache().getChannels())
			out.add(((Channel) c).name);
		return out;
	}

	private static String idOf(String name) {
		for (Store.Channel c : server().state().channels.values())
			if (c.name.equals(name))
				return c.id;
		return null;
	}

	/** The titles of a list's rows (null for rows without one), as its adapter draws them. */
	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Draws each row with a null convertView, so rows that are off screen are read as
			// well.
			TextView t = (TextView) a.getView(i, null, lv).findViewById(R.id.txtTitle);
			out.add(t == null ? null : t.getText().toString());
		}
		return out;
	}

	/** The on-screen row of the list titled so, once it shows. */
	private View row(ListView lv, String name) {
		// A one-element array lets the lambda hand the matching view out.
		View[] found = new View[1];
		assertTrue("no row " + name + " in " + names(lv), host.runUntil(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.txtTitle);
				if (t != null && name.equals(t.getText().toString()))
					return (found[0] = lv.getChildAt(i)) != null;
			}
			return false;
		}, 10000));
		return found[0];
	}

	private static View withText(View v, String text) {
		// Depth-first: returns the first TextView with exactly this text, in child order, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	private void clickText(String text) {
		View v = withText(host.current().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + AppHost.texts(host.current()), v);
		v.performClick();
		host.run(100);
	}

	private <T extends Activity> T reach(Class<T> cls) {
		// Waits until the wanted activity is on top, then gives it 300 ms to load before returning
		// it.
		assertTrue("at " + host.current(), host.runUntil(() -> cls.isInstance(host.current()), 10000));
		host.run(300);
		return cls.cast(host.current());
	}

	private JSONObject lastBody(String api) throws Exception {
		List<StubServer.Received> l = server().received(api);
		// Takes the newest request to the API and reparses its body into the app's JSONObject; it
		// fails when the API received none.
		return new JSONObject(String.valueOf(l.get(l.size() - 1).json()));
	}

	private DragSortListView leftMenu(SidebarHomeActivity home) {
		host.click(R.id.btnToggle);
		DragSortListView lv = (DragSortListView) home.leftMenuFragment.getView().findViewById(R.id.listView);
		// More than four rows means the booked channels have loaded after the fixed rows.
		assertTrue(host.runUntil(() -> lv.getAdapter().getCount() > 4, 10000));
		return lv;
	}

	@Test
	public void rightMenuSubscribesRecommendedChannel() {
		SidebarHomeActivity home = home();
		host.click(R.id.btnSearch);
		ListView lv = (ListView) home.rightMenuFragment.getView().findViewById(R.id.listView1);
		assertTrue(host.runUntil(() -> lv.getChildCount() > 0, 10000));
		String name = names(lv).get(0);
		// The first recommended channel must not be booked yet, or the checks below would prove
		// nothing.
		assertFalse(serverChannels().contains(name));
		row(lv, name).findViewById(R.id.flagIcon).performClick();
		assertTrue(host.runUntil(() -> serverChannels().contains(name) && cached().contains(name), 10000));
		home.slidingMenu.showContent();
		DragSortListView left = (DragSortListView) home.leftMenuFragment.getView().findViewById(R.id.listView);
		assertTrue(host.runUntil(() -> names(left).contains(name), 10000));
	}

	@Test
	public void searchSubscribesChannelAndKeyword() throws Exception {
		SidebarHomeActivity home = home();
		String recommended = ((Channel) AppState.getInstance().recommendChannels.get(0)).name;
		host.click(R.id.search);
		SearchChannelActivity s = reach(SearchChannelActivity.class);
		assertTrue(AppHost.texts(s).contains(recommended));
		s.keywordEdit.setText("金");
		// Typing the single character starts a search, which should list both 黄金 and 金.
		View gold = row(s.searchList, "黄金");
		assertEquals("金", server().received("channel/search-channel").get(0).param("word"));
		gold.findViewById(R.id.flagIcon).performClick();
		row(s.searchList, "金").findViewById(R.id.flagIcon).performClick();
		// Redraws the rows so the flag image shows the added state after both taps.
		s.searchAdapter.notifyDataSetChanged();
		host.run(200);
		ImageView flag = (ImageView) row(s.searchList, "黄金").findViewById(R.id.flagIcon);
		assertEquals(R.drawable.guide_added, shadowOf(flag.getDrawable()).getCreatedFromResId());
		assertEquals(s.getString(R.string.done), s.doneButton.getText().toString());
		host.click(R.id.btnDone);
		assertTrue(host.runUntil(() -> host.find(SearchChannelActivity.class) == null, 10000));
		assertEquals(s.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(serverChannels().containsAll(Arrays.asList("黄金", "金")));
		assertTrue(cached().containsAll(Arrays.asList("黄金", "金")));
		reach(SidebarHomeActivity.class);
		JSONArray made = lastBody("channel/create").getJSONArray("created_channels");
		// The newest created channel is the keyword channel, whose first selected word id is the
		// typed word itself.
		assertEquals("金", made.getJSONObject(made.length() - 1).getJSONArray("selected_words").getJSONObject(0).getString("word_id"));
		DragSortListView left = leftMenu(home);
		assertTrue(names(left).toString(), host.runUntil(() -> names(left).containsAll(Arrays.asList("黄金", "金")), 10000));
	}

	@Test
	public void searchDoneCanBeTappedAgainAfterAFailedSend() {
		SearchChannelActivity s = host.start(SearchChannelActivity.class);
		s.keywordEdit.setText("金");
		row(s.searchList, "黄金").findViewById(R.id.flagIcon).performClick();
		// Stopping the server makes the send fail; the done button must then be enabled again.
		server().stop();
		host.click(R.id.btnDone);
		assertTrue(host.runUntil(() -> s.getString(R.string.operation_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
		assertTrue(s.doneButton.isEnabled());
	}

	@Test
	public void leftMenuReordersAndDeletesChannels() throws Exception {
		SidebarHomeActivity home = home();
		List<String> mine = serverChannels();
		DragSortListView lv = leftMenu(home);
		// Booked channels appear from adapter row 2 onward, after two fixed rows.
		assertEquals(mine, names(lv).subList(2, 2 + mine.size()));
		List<String> want = new ArrayList<String>(mine);
		// Moves the second channel to the front: for [A, B, C, ...] the expected order is [B, A,
		// C, ...], which moveItem(3, 2) makes by swapping the first two booked rows.
		want.add(0, want.remove(1));
		// Reorder, then delete, each in its own edit: the two requests of one edit run in parallel.
		host.click(R.id.btnEdit);
		lv.moveItem(3, 2);
		host.click(R.id.btnEdit);
		assertTrue(host.runUntil(() -> cached().equals(want), 10000));
		assertEquals(want, serverChannels());
		assertEquals(idOf(want.get(0)), lastBody("channel/set-order").getJSONArray("order").getJSONObject(0).getString("channel_id"));
		// The pseudo channel id -997 must not reach the server in the order.
		assertFalse(lastBody("channel/set-order").toString().contains("-997"));
		host.click(R.id.btnEdit);
		// Row 4 holds the third booked channel, which the swap left in place, so mine.get(2) is
		// the one deleted.
		lv.removeItem(4);
		host.run(500);
		assertFalse("removed row gone at once", names(lv).contains(mine.get(2)));
		host.click(R.id.btnEdit);
		want.remove(2);
		assertTrue(host.runUntil(() -> serverChannels().equals(want) && names(lv).subList(2, 2 + want.size()).equals(want), 10000));
		assertEquals(idOf(mine.get(2)), lastBody("channel/delete").getJSONArray("deleted_channels").getString(0));
		assertEquals(want, cached());
	}

	@Test
	public void channelEditRemovesKeywordAndUnbooks() throws Exception {
		SidebarHomeActivity home = home();
		// Uses the second booked channel, at left-menu position 3.
		String name = serverChannels().get(1), id = idOf(name);
		// Built through the server's class loader so the stored word is the server's own
		// JSONObject type, as in its store.
		Object word = Store.class.getClassLoader().loadClass("org.json.JSONObject").getConstructor(String.class)
				.newInstance("{\"word_id\":\"芯片\",\"display\":\"芯片\",\"type\":\"token\"}");
		synchronized (server().state()) {
			((Map) guest().likedWords.computeIfAbsent(id, k -> new LinkedHashMap<>())).put("芯片", word);
		}
		home.selectChannel(id, name, 3);
		host.run(300);
		host.click(R.id.btnEditCh);
		ChannelEditActivity e = reach(ChannelEditActivity.class);
		assertTrue(host.runUntil(() -> AppHost.texts(e).contains("芯片"), 10000));
		e.findViewById(R.id.likes).findViewById(R.id.btnDelete).performClick();
		assertFalse(AppHost.texts(e).contains("芯片"));
		int logins = server().received("user/login").size();
		synchronized (server().state()) {
			// With no sessions the server rejects the save, and the app logs the guest in again;
			// the edit must stay open with its pending change.
			server().state().sessions.clear(); // the save is refused (code 33) and the guest logs in again
		}
		host.click(R.id.btnDone);
		assertTrue(host.runUntil(() -> server().received("user/login").size() > logins, 10000));
		host.run(500);
		assertEquals(e.getString(R.string.operation_fail), String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertFalse("the edit stays to be saved again", e.isFinishing() || e.likeChanges.isEmpty());
		host.click(R.id.btnDone);
		// The second save succeeds, and the body marks the removed word with opt "-".
		assertTrue(host.runUntil(() -> guest().likedWords.get(id).isEmpty(), 10000));
		JSONObject w = lastBody("keyword/set-channel-words").getJSONArray("liked_words").getJSONObject(0);
		assertEquals("芯片", w.getString("display"));
		assertEquals("-", w.getString("opt"));

		reach(SidebarHomeActivity.class);
		home.selectChannel(id, name, 3); // the guest's new login reloaded the menu, which went back to the popular list
		host.run(300);
		host.click(R.id.btnEditCh);
		reach(ChannelEditActivity.class);
		// Taps the unsubscribe entry by its visible text, which closes the edit screen.
		clickText("退订频道");
		assertTrue(host.runUntil(() -> host.find(ChannelEditActivity.class) == null, 10000));
		assertFalse(serverChannels().contains(name));
		assertFalse(cached().contains(name));
		DragSortListView left = leftMenu(home);
		assertTrue(names(left).toString(), host.runUntil(() -> !names(left).contains(name), 10000));
	}

	@Test
	public void keywordAddReturnsPickedWordToChannelEdit() throws Exception {
		SidebarHomeActivity home = home();
		String name = serverChannels().get(0), id = idOf(name);
		home.selectChannel(id, name, 2);
		host.run(300);
		host.click(R.id.btnEditCh);
		ChannelEditActivity e = reach(ChannelEditActivity.class);
		clickText("添加");
		ChannelKeywordAddActivity k = reach(ChannelKeywordAddActivity.class);
		assertTrue(host.runUntil(() -> server().received("keyword/recommend-words").size() > 0, 10000));
		((TextView) k.findViewById(R.id.edtTopic)).setText("芯");
		ListView lv = (ListView) k.findViewById(R.id.listView);
		View chip = row(lv, "芯片");
		assertEquals("芯", server().received("channel/suggest-keyword").get(0).param("word"));
		// Converts the on-screen child to its adapter position before clicking.
		lv.performItemClick(chip, lv.indexOfChild(chip) + lv.getFirstVisiblePosition(), 0);
		host.click(R.id.btnDone);
		reach(ChannelEditActivity.class);
		assertTrue(AppHost.texts(e).contains("芯片"));
		assertEquals(e.getString(R.string.done), ((TextView) e.findViewById(R.id.btnDone)).getText().toString());
		host.click(R.id.btnDone);
		// Waits until the server holds the picked word among the channel's liked words.
		assertTrue(host.runUntil(() -> guest().likedWords.containsKey(id) && guest().likedWords.get(id).containsKey("芯片"), 10000));
	}

	@Test
	public void leftMenuKeepsTheLastChannelSelectedOnRebuild() {
		SidebarHomeActivity home = home();
		List<String> mine = serverChannels();
		DragSortListView lv = leftMenu(home);
		// Booked rows start at position 2, so 1 + count is the last booked channel.
		int last = 1 + mine.size();
		lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
		host.run(500);
		host.click(R.id.btnEdit);
		lv.moveItem(3, 2);
		host.run(500);
		host.click(R.id.btnEdit);
		assertTrue(host.runUntil(() -> !server().received("channel/set-order").isEmpty(), 10000));
		host.run(1000);
		// After the reorder rebuilds the menu, the title still names the channel selected before.
		assertEquals(mine.get(mine.size() - 1), ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void moreTopicsListsGroupsAndSubscribes() {
		SidebarHomeActivity home = home();
		MoreTopicsActivity m = host.start(MoreTopicsActivity.class);
		// Waits for the three topic group tabs.
		assertTrue(host.runUntil(() -> m.tabCount == 3, 10000));
		host.run(300);
		assertTrue(AppHost.texts(m).containsAll(Arrays.asList("投资", "生活", "视野")));
		ListView lv = (ListView) ((TabHost) m.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(R.id.listview);
		String name = names(lv).get(0);
		assertFalse(serverChannels().contains(name));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.flagIcon).performClick();
		assertTrue(host.runUntil(() -> serverChannels().contains(name) && cached().contains(name), 10000));
		// The second row is booked from the channel's own list screen through its book button.
		String other = names(lv).get(1);
		m.finish();
		host.run(300);
		DragSortListView left = leftMenu(home);
		assertTrue(names(left).toString(), host.runUntil(() -> names(left).contains(name), 10000));

		home.slidingMenu.showContent();
		ContentListActivity c = host.start(ContentListActivity.class, new Intent(home, ContentListActivity.class)
				.putExtra("channelid", idOf(other)).putExtra("channelname", other));
		host.click(R.id.btnBook);
		assertTrue(host.runUntil(() -> serverChannels().contains(other), 10000));
		c.finish();
		host.run(300);
		host.click(R.id.btnToggle);
		assertTrue(names(left).toString(), host.runUntil(() -> names(left).contains(other), 10000));
	}

	@Test
	public void channelExpiryAndCacheRules() {
		Channel c = new Channel("1", "a", "category", "1");
		// A new channel is not expired; one updated 1 minute ago is fresh, while 16 minutes in the
		// past or in the future counts as expired.
		assertFalse(c.isExpired());
		long now = System.currentTimeMillis();
		c.lastUpdate = now - 60000;
		assertFalse(c.isExpired());
		c.lastUpdate = now - 16 * 60000;
		assertTrue(c.isExpired());
		c.lastUpdate = now + 16 * 60000;
		assertTrue(c.isExpired());

		ChannelCache cache = new ChannelCache();
		cache.addChannel(c);
		cache.addChannel(new Channel("2", "b", "category", "2"));
		// Adding id 1 again replaces it and moves it to the end, while addChannels leaves the
		// existing id 2 named b. Removing 3 drops c, which gives [b, a2].
		cache.addChannel(new Channel("1", "a2", "category", "1"));
		cache.addChannels(Arrays.asList(new Channel("2", "b2", "category", "2"), new Channel("3", "c", "category", "3")));
		cache.removeChannel("3");
		List<String> names = new ArrayList<String>();
		for (Object o : cache.getChannels())
			names.add(((Channel) o).name);
		assertEquals(Arrays.asList("b", "a2"), names);
	}

	@Test
	public void leftMenuEditWithoutChangesSendsNothing() {
		SidebarHomeActivity home = home();
		DragSortListView lv = leftMenu(home);
		int rows = lv.getAdapter().getCount();
		List<String> before = names(lv);
		host.click(R.id.btnEdit);
		// Edit mode draws one row fewer and shows a remove handle on the first booked row.
		assertEquals(rows - 1, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.click_remove).getVisibility());
		host.click(R.id.btnEdit);
		host.run(1000);
		// Leaving edit mode without changes sends no delete and no reorder.
		assertTrue(server().received("channel/delete").isEmpty());
		assertTrue(server().received("channel/set-order").isEmpty());
		assertEquals(before, names(lv));
	}

	@Test
	public void searchDoneSkipsChannelsAlreadyBooked() {
		home();
		String mine = serverChannels().get(1);
		host.click(R.id.search);
		SearchChannelActivity s = reach(SearchChannelActivity.class);
		s.keywordEdit.setText(mine);
		row(s.searchList, mine).findViewById(R.id.flagIcon).performClick();
		// Searching for a booked channel's name lists only that channel.
		assertEquals(Collections.singletonList(mine), names(s.searchList));
		int creates = server().received("channel/create").size();
		host.click(R.id.btnDone);
		assertTrue(host.runUntil(() -> host.find(SearchChannelActivity.class) == null, 5000));
		// Done sends no create request for a channel already booked.
		assertEquals(creates, server().received("channel/create").size());
	}

	@Test
	public void keywordAddedThenRemovedCancelsOut() throws Exception {
		SidebarHomeActivity home = home();
		String name = serverChannels().get(0), id = idOf(name);
		Intent i = new Intent(home, ChannelEditActivity.class).putExtra("channelid", id).putExtra("channelname", name);
		ChannelEditActivity e = host.start(ChannelEditActivity.class, i);
		assertTrue(host.runUntil(() -> e.keywordData != null, 10000));
		// The channel has no liked words at the start, so any change comes from this test.
		assertTrue(e.keywordData.likes.isEmpty());
		Word w = new Word();
		w.text = "芯片";
		Bundle b = new Bundle();
		b.putSerializable("wordsList", new ArrayList<Word>(Arrays.asList(w)));
		// Simulates the keyword picker returning one word under request code 101, with the list
		// packed in a Bundle.
		shadowOf(e).callOnActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result", b));
		assertTrue(AppHost.texts(e).contains("芯片"));
		e.findViewById(R.id.likes).findViewById(R.id.btnDelete).performClick();
		// Deleting the word just added cancels the pending change, so done closes the screen
		// without sending a request.
		assertTrue(e.likeChanges.isEmpty());
		host.click(R.id.btnDone);
		host.run(1000);
		assertTrue(e.isFinishing());
		assertTrue(server().received("keyword/set-channel-words").isEmpty());
	}
}
