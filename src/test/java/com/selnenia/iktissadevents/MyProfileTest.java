/*
 * Drives the My Profile form and checks its effect on the server through ApiDataProvider. The
 * first test opens the form from the account menu, changes a field, password and photo, then
 * reopens it from the same menu to confirm what was kept. The second builds the activity directly
 * after putting the user id and password into LocalDataProvider, and shows that bad input is
 * refused on the screen while the server data stays as it was. `update` taps the button and idles
 * so the outcome can be read on the next line.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.MyProfile;

import org.holoeverywhere.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * My Profile: the form shows the account, checks what is typed, and sends it with a new photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest {

	/**
	 * Works for both labels and edit fields, since EditText is a TextView.
	 */
	private static String text(Activity profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	private static void type(Activity profile, int id, String text) {
		((EditText) profile.findViewById(id)).setText(text);
	}

	private static void update(Activity profile) {
		profile.findViewById(R.id.my_profile_update_button).performClick();
		AppDriver.idle(100);
	}

	@Test
	public void aChangedFieldAndANewPhotoAreKept() throws Exception {
		String[] account = MyAccountTest.newAccount();
		Activity menu = MyAccountTest.myAccount(account[1]);
		Activity profile = MyAccountTest.open(menu, MyAccountActivity.INDEX_MY_PROFILE);
		// The form is filled from the account that newAccount created.
		assertEquals("Test", text(profile, R.id.my_profile_first_name_edit));
		assertEquals(account[1], text(profile, R.id.my_profile_email));
		assertEquals("Lebanon", ((Spinner) profile.findViewById(R.id.my_profile_country_spinner)).getSelectedItem());

		// Android rebuilds the screen while the camera is in front
		profile = RegisterActivityTest.takeCroppedPhoto(profile, R.id.my_profile_profile_image, true);
		type(profile, R.id.my_profile_company_edit, "Cedar Works");
		type(profile, R.id.my_profile_password_edit, "new12345");
		type(profile, R.id.my_profile_password_confirm_edit, "new12345");
		update(profile);
		assertTrue(AppDriver.shownText(profile).contains("Your profile has been updated"));

		// the replacement keeps the field and the chosen area of the upright photo
		MyProfile kept = new ApiDataProvider(profile).getMyProfile(account[0]);
		assertEquals("Cedar Works", kept.getCompany());
		byte[] png = RegisterActivityTest.download(kept.getIcon());
		// The stored icon must decode to the cropped bottom-right quarter of the photo.
		RegisterActivityTest.assertBottomRightQuarter(BitmapFactory.decodeByteArray(png, 0, png.length));

		// Opening the form again from the same menu shows it reloads the stored company.
		Activity again = MyAccountTest.open(menu, MyAccountActivity.INDEX_MY_PROFILE);
		assertEquals("Cedar Works", text(again, R.id.my_profile_company_edit));
		// a second update keeps the new password
		update(again);
		// The login with the new password is made after a second update that sent the form
		// unchanged, so that update must not have reset it.
		assertEquals(1, new ApiDataProvider(again).login(account[1], "new12345", "").getStatus());
	}

	@Test
	public void theFormIsCheckedBeforeItIsSentAndWithoutANewPhotoOnlyTheFieldsGo() throws Exception {
		String[] account = MyAccountTest.newAccount();
		// Storing the id and password directly lets the activity be built without going through
		// the account menu.
		LocalDataProvider.getInstance(AppDriver.app()).setUserId(account[0]);
		LocalDataProvider.getInstance(AppDriver.app()).setPassword(MyAccountTest.PASSWORD);
		Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().visible().get();
		AppDriver.idle(100);
		ApiDataProvider api = new ApiDataProvider(profile);
		// The icon is kept now, to show later that an update without a new photo leaves it
		// unchanged.
		String icon = api.getMyProfile(account[0]).getIcon();

		// A single space counts as a missing required field.
		type(profile, R.id.my_profile_city_edit, " ");
		update(profile);
		RegisterActivityTest.assertShown(profile, profile.getString(R.string.required_fields_missing));
		type(profile, R.id.my_profile_city_edit, "Tripoli");
		type(profile, R.id.my_profile_password_confirm_edit, "other1234");
		update(profile);
		RegisterActivityTest.assertShown(profile, profile.getString(R.string.paswords_dont_match));
		// Neither refused attempt reached the server: the city is still the account's original
		// one.
		assertEquals("Beirut", api.getMyProfile(account[0]).getCity());

		type(profile, R.id.my_profile_password_confirm_edit, MyAccountTest.PASSWORD);
		update(profile);
		RegisterActivityTest.assertShown(profile, "Your profile has been updated");
		assertEquals("Tripoli", api.getMyProfile(account[0]).getCity());
		// With no new photo only the fields are sent, so the stored icon stays the same.
		assertEquals(icon, api.getMyProfile(account[0]).getIcon());
	}
}
