package app.location.tracking;

import android.content.Context;
import android.provider.Settings;

public class MockLocationChecker {
	public static boolean isMockLocationEnabled(Context c) {
		String mockSetting = Settings.Secure.getString(c.getContentResolver(), "mock_location");
		// Any setting value other than "0" counts as mock locations being enabled.
		return !mockSetting.equals("0");
	}
}
