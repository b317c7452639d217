/*
 * Starts MainActivity against the test backend, waits with settle() until its requests are
 * answered, then reads the home screen's city and its three category counts and checks that the ad
 * pager got an adapter. The expected 杭州 with counts 2, 1 and 1 are what the backend's starting
 * data is expected to yield for the default city. The printed line only goes to the test output.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.teltarix.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the app opens on the home tab with the city's name, counts and ads. Also the README's start command. */
public class AppStartTest extends AppTestBase {

	@Test
	public void homeShowsTheCityItsCategoryCountsAndAds() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		String city = text(main, R.id.city), food = text(main, R.id.meishi_num), stay = text(main, R.id.zhusu_num),
				shopping = text(main, R.id.gouwu_num);
		AutoScrollViewPager ads = main.findViewById(R.id.scrollImage);
		System.out.println("Home: city " + city + ", 美食 " + food + ", 住宿 " + stay + ", 购物 " + shopping
				+ ", ads " + (ads.getAdapter() == null ? "none" : "shown"));
		assertEquals(1, main.mTabHost.getCurrentTab());
		assertEquals("杭州", city);
		assertEquals("2", food);
		assertEquals("1", stay);
		assertEquals("1", shopping);
		assertNotNull(ads.getAdapter());
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
