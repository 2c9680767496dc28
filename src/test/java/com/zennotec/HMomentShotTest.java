package com.zennotec;

import android.app.Activity;
import android.content.Intent;

import com.zennotec.act.PermalinkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Store;

import www.enjoysay.com.R;

public class HMomentShotTest extends AppTestBase {
	@Test
	public void kinds() throws Exception {
		Store.User ann = user("Ann"), bob = user("Bob");
		befriend(ann, bob);
		Store store = server.store();
		Store.Place cinema = store.places.values().stream().filter(p -> p.name.equals("Star Cinema")).findFirst().get();
		Store.Moment photo = MomentTest.moment(bob, 1, "");
		photo.photo = store.putPicture(Store.image(0x3b6ea5, 120, 80, "jpg")); photo.pw = 120; photo.ph = 80;
		photo.text = "photo text"; photo.place = cinema;
		Store.Moment people = MomentTest.moment(bob, 2, "with Ann");
		people.people.add(new String[] { "Ann", ann.uid, "", "" });
		Store.Moment place = MomentTest.moment(bob, 3, "at Star Cinema"); place.place = cinema;
		Store.Moment music = MomentTest.moment(bob, 4, "City Rain - Luna Park");
		music.musicUrl = "http://" + Store.PIC_HOST + "/api/real/music/track2.m4a"; music.musicIcon = "album1";
		Store.Moment sleep = MomentTest.moment(bob, 6, "Bob is going to sleep");
		Store.Moment awake = MomentTest.moment(bob, 7, "Bob is awake");
		signIn(ann);
		for (Store.Moment m : new Store.Moment[] { photo, people, place, music, sleep, awake }) {
			MomentTest.comment(m, bob, "c" + m.ctp);
			Intent intent = PermalinkActivity.intentForMoment(app(), String.valueOf(m.id), false, String.valueOf(m.ctp));
			Activity d = Robolectric.buildActivity(PermalinkActivity.class, intent).setup().get();
			boolean ok = waitFor(() -> MomentTest.comments(d).contains("c" + m.ctp));
			System.out.println("KIND ctp=" + m.ctp + " ok=" + ok + " finishing=" + d.isFinishing() + " comments=" + MomentTest.comments(d));
		}
	}
}
